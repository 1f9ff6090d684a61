/*
 * Robolectric tests of the colour settings screen: the theme colour picker, the dark mode choice,
 * and editing the list of event types. Event types can be added through a dialog activity, moved,
 * hidden and saved on back. Screens are opened and confirmed with the open, menu and confirm
 * helpers shared with SubjectsGradesTest. rowMenu clicks one row of the event-type group and picks
 * an option by index from the list dialog that appears. resetNightMode runs after each test
 * because the default night mode is static and would otherwise leak into later tests.
 */
package tests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.bratavio.agendadoestudanteplus.Activities.DialogFragmentActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.database.EventTypeDao;
import app.settings.colors.ColorPickerDialogFragment;
import app.settings.colors.ColorSettingsFragment;
import app.util.ColorUtils;
import model.ColorOptions;
import model.EventType;
import ui.settings.alarm.DisciplineDialogFragment;
import ui.settings.alarm.EditEventTypeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tests.SubjectsGradesTest.confirm;
import static tests.SubjectsGradesTest.menu;
import static tests.SubjectsGradesTest.open;

/** Jobs C1 (colours, dark mode) and C2 (event types), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ColorsEventTypesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each event type is a direct child of this group, so a child index is a row number.
     */
    private static ViewGroup types(Activity activity) {
        return activity.findViewById(R.id.vgListaTiposEvento);
    }

    private static String name(Activity activity, int row) {
        return ((TextView) types(activity).getChildAt(row).findViewById(R.id.tvNome)).getText().toString();
    }

    /**
     * In these tests, option 1 hides the row once confirmed and option 3 moves it below the next
     * row, as the assertions after each call show.
     */
    private static void rowMenu(Activity activity, int row, int option) {
        types(activity).getChildAt(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Test
    public void themeColourAndDarkModeChange() {
        Activity activity = open(ColorSettingsFragment.class, null);
        activity.findViewById(R.id.item_background).performClick();
        ShadowLooper.idleMainLooper();
        ColorPickerDialogFragment picker = (ColorPickerDialogFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("SeletorCoresDialogFragment");
        ViewGroup grid = picker.getView().findViewById(R.id.container_cores);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(2).performClick();
        // Saving applies the colour to the theme colours that MainActivity reads and closes the
        // screen.
        menu(activity, R.id.item_salvar);
        assertEquals(Color.parseColor(ColorOptions.COLORS[7]), MainActivity.getThemeColors(context).getPrimaryColor());
        assertTrue(activity.isFinishing());

        activity = open(ColorSettingsFragment.class, null);
        activity.findViewById(R.id.itemTemaEscuro).performClick();
        // Item 1 of the dark theme dialog sets MODE_NIGHT_YES and stores the dark theme setting.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // the app's theme, as a screen gets it in night mode, has a dark background
        Configuration night = new Configuration(context.getResources().getConfiguration());
        // Sets the night bits and keeps the other uiMode bits, so only the night state differs
        // from the current configuration.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
        TypedValue background = new TypedValue();
        // Resolves colorBackground from AppTheme under the night configuration, as a screen would
        // get it, and checks that the colour is dark.
        new ContextThemeWrapper(context.createConfigurationContext(night), R.style.AppTheme).getTheme()
                .resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(ColorUtils.isDark(background.data));
        assertEquals("TEMA_ESCURO_ATIVADO", ColorSettingsFragment.readDarkThemeSetting(context));
    }

    @Test
    public void eventTypesAreAddedHiddenReorderedAndSaved() {
        Activity activity = open(ColorSettingsFragment.class, null);
        int count = types(activity).getChildCount();
        activity.findViewById(R.id.btAdicionar).performClick();
        // The add button starts DialogFragmentActivity. The test builds it from the recorded
        // intent, because Robolectric does not launch it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(DialogFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment host = ((FragmentActivity) dialog).getSupportFragmentManager().findFragmentByTag(DisciplineDialogFragment.class.getName());
        // The editor is nested: the host dialog fragment is found by its class-name tag, and the
        // editor sits in the host's child fragment manager.
        Fragment editor = ((DialogFragment) host).getChildFragmentManager().findFragmentByTag(EditEventTypeFragment.class.getName());
        Toolbar toolbar = editor.getView().findViewById(R.id.toolbar);

        // Saving with an empty name keeps the dialog open. Once a name is set, the same action
        // closes it and appends a row.
        toolbar.getMenu().performIdentifierAction(R.id.mnu_salvar, 0);
        assertFalse(dialog.isFinishing());
        ((EditText) editor.getView().findViewById(R.id.nomeTipoEventoEditText)).setText("Seminário");
        toolbar.getMenu().performIdentifierAction(R.id.mnu_salvar, 0);
        assertTrue(dialog.isFinishing());
        assertEquals(count + 1, types(activity).getChildCount());
        // The new type goes at the end, at index count.
        assertEquals("Seminário", name(activity, count));

        // Option 3 on row 0 moves the former second row to the top.
        String second = name(activity, 1);
        rowMenu(activity, 0, 3);
        assertEquals(second, name(activity, 0));
        // Hiding row 0 after confirming brings the visible count back to the original, since one
        // row was added.
        rowMenu(activity, 0, 1);
        confirm();
        assertEquals(count, types(activity).getChildCount());

        // Back asks whether to save, and confirming writes the list. The active types then number
        // count, with the new one last at count - 1.
        activity.onBackPressed();
        confirm();
        List<EventType> saved = new EventTypeDao(context).getActive();
        assertEquals(count, saved.size());
        assertEquals("Seminário", saved.get(count - 1).getSymbol());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void atLeastTwoTypesStayVisible() {
        Activity activity = open(ColorSettingsFragment.class, null);
        // Tries to hide row 0 once for each starting row. The confirmation only shows while hiding
        // is allowed, so the loop stops removing rows at the floor of two.
        for (int i = types(activity).getChildCount(); i > 0; i--) {
            rowMenu(activity, 0, 1);
            if (ShadowAlertDialog.getLatestAlertDialog().isShowing()) confirm();
        }
        assertEquals(2, types(activity).getChildCount());
    }
}
