/*
 * Robolectric tests that start MainActivity from the app's launcher intent and check its start-up
 * work, its tabs, its drawer buttons, its prompts and the container activities it opens. launch()
 * builds and resumes the activity and then drains the main looper, so work posted during start-up
 * has run before any assertion. setOpenCount() writes the stored open counter beforehand, and that
 * counter decides whether the first-run drawer hint or the rate dialog appears. Preferences and
 * database rows written in one launch are read by the next launch in the same test, which the
 * tab-restore and marker checks rely on.
 */
package com.bratavio.agendadoestudanteplus.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bratavio.agendadoestudanteplus.CustomViews.TabLayout.SlidingTabLayout;
import com.bratavio.agendadoestudanteplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import agenda.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.discipline.DisciplineListFragment;
import app.eventedit.EventListFragment;
import app.schedule.CalendarFragment;
import app.schedule.WeekFragment;
import app.schedule2.ScheduleListFragment;
import app.settings.colors.ColorSettingsFragment;
import app.theme.DarkModeChecker;
import app.ui.notas.NotasListFragment;
import com.bratavio.agendadoestudanteplus.Activities.Backup.BackupCloudDriveActivity;
import ui.settings.alarm.DisciplineDialogFragment;
import ui.settings.alarm.SettingsFragment;
import ui.settings.alarm.SobreDialogFragment;

/**
 * The qualifiers fix a 411 by 731 dp screen at xxhdpi, three pixels per dp, so the decor view lays
 * out at 1233 by 2193 pixels, the non-zero size draw() needs for its bitmap. Native graphics mode
 * makes drawing produce real pixels for the saved PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class MainActivityTest {

    /**
     * Builds the activity from the intent the launcher would send and runs setup (create, start,
     * resume, visible). Idling the main looper afterwards runs the handler posts queued during
     * start-up.
     */
    private ActivityController<MainActivity> launch() {
        Context context = ApplicationImpl.getInstance();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * MainActivity reads this counter when it launches. The prompt test shows that 0 brings the
     * drawer hint and 20 brings the rate dialog, so tests that don't check those prompts pass 3,
     * away from both values.
     */
    private static void setOpenCount(int count) {
        MainActivity.setOpenCount(ApplicationImpl.getInstance(), count);
    }

    @Test
    public void processStartCreatesTheDatabaseAndAppliesTheDarkModeSetting() {
        ApplicationImpl app = ApplicationImpl.getInstance();
        // Opening a readable database creates or upgrades it. The checks then require schema
        // version 4, the file name, and an event-type table already seeded with at least two rows.
        SQLiteDatabase db = app.getDatabaseHelper().getReadableDatabase();
        assertEquals(4, db.getVersion());
        assertEquals("TaskEstudent.db", new File(db.getPath()).getName());
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM TipoEvento", null)) {
            c.moveToFirst();
            assertTrue(c.getInt(0) >= 2);
        }
        // DarkModeChecker.applyTheme reads the stored choice back and sets the night mode
        // process-wide on AppCompatDelegate. The "activated" value maps to MODE_NIGHT_YES and the
        // "automatic" value to MODE_NIGHT_FOLLOW_SYSTEM.
        app.getRepository().setValue(app, "TEMA_ESCURO_KEY", "TEMA_ESCURO_ATIVADO", String.class);
        DarkModeChecker.applyTheme();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        app.getRepository().setValue(app, "TEMA_ESCURO_KEY", "TEMA_ESCURO_AUTOMATICO", String.class);
        DarkModeChecker.applyTheme();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    /** Also the start command (README): saves the main screen as a PNG and prints its path. */
    @Test
    public void mainScreenShowsWeekAndCalendarTabsAndRemembersTheTab() throws Exception {
        setOpenCount(3);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        SlidingTabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Each tab's title sits in a custom view. The first fragment may be either the week view
        // or the calendar view, so both are accepted.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Semana", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tvTitulo)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.tabcontent);
        Fragment first = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(first instanceof WeekFragment || first instanceof CalendarFragment);

        // The PNG is written with lossless compression under target, resolved against the working
        // directory. Its absolute path is printed so the file can be opened after the run.
        Bitmap bitmap = draw(activity);
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png);

        // A drag between the tabs slides the week page's title bar, also on the pages the pager
        // restores after the activity is recreated.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                // recreate() returns a new activity instance, so the pager must be looked up
                // again. Idling lets the restored pages attach before the drag.
                activity = controller.recreate().get();
                pager = activity.findViewById(R.id.tabcontent);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View titleBar = activity.findViewById(R.id.barraTitulo);
            pager.beginFakeDrag();
            // A drag of -200 pixels pulls toward page 1. The title bar must already be shifted up
            // while the drag is still in progress.
            pager.fakeDragBy(-200);
            assertTrue(titleBar.getTranslationY() < 0);
            pager.endFakeDrag();
            // Ending the drag and jumping to page 0 without animation gives both rounds the same
            // starting page.
            pager.setCurrentItem(0, false);
        }

        pager.setCurrentItem(1);
        int visits = MainActivity.getOpenCount(activity);
        // Pausing and stopping are where the current tab and the raised open count are stored. The
        // assertions require tab 1 to be saved and the counter to be one higher than it was before
        // the stop.
        controller.pause().stop();
        assertEquals(1, MainActivity.getPreferences(activity).getInt("CURRENT_TAB", 0));
        assertEquals(visits + 1, MainActivity.getOpenCount(activity));
        // A fresh launch reads CURRENT_TAB back and opens the pager on page 1.
        ViewPager restored = launch().get().findViewById(R.id.tabcontent);
        assertEquals(1, restored.getCurrentItem());
    }

    /** Drawing also runs the views' pending animations (the drawer's slide). */
    private static Bitmap draw(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this works only after the window has
        // been laid out, which launch() ensures through setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns the intent of the next activity that the click started, or null if it started none.
     * Each call takes one entry off the shadow's queue.
     */
    private Intent clickAndGetStarted(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerButtonsOpenTheirScreens() {
        // AsyncTask work runs inline on the calling thread, so any background loading the opened
        // screens trigger finishes before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        setOpenCount(3);
        MainActivity activity = launch().get();
        // The two arrays pair by index: each drawer button must start the container activity and
        // name that fragment class.
        int[] buttons = {R.id.btTodosEventos, R.id.btCores, R.id.btAjustes, R.id.btDisciplinas, R.id.btHorarios, R.id.btNotas};
        Class<?>[] screens = {EventListFragment.class, ColorSettingsFragment.class, SettingsFragment.class,
                DisciplineListFragment.class, ScheduleListFragment.class, NotasListFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = clickAndGetStarted(activity, buttons[i]);
            assertEquals(screens[i].getName(), intent.getStringExtra("FRAGMENT_CLASS_NAME"));
            // Each screen really opens in the host activity.
            ContainerFragmentsActivity host = Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], host.getSupportFragmentManager().findFragmentById(R.id.container_fragments).getClass());
        }
        // A second click on the all-events button checks its arguments. The bundle in
        // FRAGMENT_ARGS must carry the sort value 50 under TIPO_ORDENAMENTO.
        Intent all = clickAndGetStarted(activity, R.id.btTodosEventos);
        assertEquals(50, all.getBundleExtra("FRAGMENT_ARGS").getInt("TIPO_ORDENAMENTO"));
        assertEquals(BackupCloudDriveActivity.class.getName(),
                clickAndGetStarted(activity, R.id.btBackupNuvem).getComponent().getClassName());
        assertEquals(RemoverPropagandasActivity.class.getName(),
                clickAndGetStarted(activity, R.id.btRemoveAds).getComponent().getClassName());
        // The recommend button wraps its share intent in a chooser.
        Intent share = clickAndGetStarted(activity, R.id.btRecomendar);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Status lines: nobody signed in for backup, no overdue events, notification settings not seen.
        assertEquals(activity.getString(R.string.disconnected),
                ((TextView) activity.findViewById(R.id.tvLastBackup)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.vMarcadorEventosAtrasadosMenu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vMarcadorAjustesMenu).getVisibility());
        // A new launch reads the flag again, and with it set to false the settings marker is gone.
        AppPreferences.setNotificationConfigAlertShown(false);
        assertEquals(View.GONE, launch().get().findViewById(R.id.vMarcadorAjustesMenu).getVisibility());
    }

    @Test
    public void aboutDialogRatePromptAndFirstRunDrawerHint() {
        // With an open count of 0, the first-run hint opens the drawer. Idling one second and then
        // drawing lets the slide run, so isDrawerVisible reports the drawer.
        setOpenCount(0);
        MainActivity first = launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        draw(first);
        assertTrue(((DrawerLayout) first.findViewById(R.id.drawerLayout)).isDrawerVisible(first.findViewById(R.id.left_drawer)));
        first.findViewById(R.id.btSobre).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.getSupportFragmentManager().findFragmentByTag("SobreDialogFragment") instanceof SobreDialogFragment);

        // ShadowDialog keeps every dialog shown during the test. The count is therefore taken
        // after the launch at 19, so the single extra dialog after the launch at 20 comes from
        // that launch alone.
        setOpenCount(19);
        launch();
        int before = ShadowDialog.getShownDialogs().size();
        setOpenCount(20);
        MainActivity rated = launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        draw(rated);
        // At 20 the rate dialog appears instead, and the drawer stays closed.
        assertFalse(((DrawerLayout) rated.findViewById(R.id.drawerLayout)).isDrawerVisible(rated.findViewById(R.id.left_drawer)));
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notificationChannelsAreCreatedAtStart() {
        MainActivity activity = launch().get();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // At least three channels exist after a single launch, so start-up is what creates them.
        assertTrue(manager.getNotificationChannels().size() >= 3);
    }

    @Test
    public void containerOpensAScreenByClassNameAndBackClosesIt() {
        Bundle args = new Bundle();
        // Passing the sort value 21 shows that createFragmentIntent hands its bundle through to
        // the fragment it displays.
        args.putInt("TIPO_ORDENAMENTO", 21);
        Intent intent = ContainerFragmentsActivity.createFragmentIntent(ApplicationImpl.getInstance(),
                EventListFragment.class.getName(), args);
        ActivityController<ContainerFragmentsActivity> controller = Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup();
        ContainerFragmentsActivity host = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.container_fragments);
        assertEquals(21, shown.getArguments().getInt("TIPO_ORDENAMENTO"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.containerBanner).getVisibility());
        // With one screen in the container, handleBack finishes the activity.
        host.handleBack();
        assertTrue(host.isFinishing());

        // launchWithDialog only starts DialogFragmentActivity. Building that activity from the
        // captured intent is what adds the dialog, tagged with its class name.
        DialogFragmentActivity.launchWithDialog(host, new DisciplineDialogFragment());
        Intent dialogIntent = shadowOf(host).getNextStartedActivity();
        DialogFragmentActivity dialogHost = Robolectric.buildActivity(DialogFragmentActivity.class, dialogIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogHost.getSupportFragmentManager()
                .findFragmentByTag(DisciplineDialogFragment.class.getName()).isAdded());
    }
}
