/*
 * Robolectric tests of subjects and grades, driven through their screens. Each screen fragment is
 * hosted by ContainerFragmentsActivity, menu items and dialog buttons are tapped through shadows,
 * and results are read back from DisciplinaDao and NotaDao. The shared helpers open a screen, tap
 * a menu item or confirm the latest dialog. Each helper idles the main looper afterwards, so
 * posted fragment and dialog work has run before the next assertion. Grades are linked to subjects
 * through the subject code, which the tests copy from the insert result.
 */
package tests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.DialogFragmentActivity;
import com.bratavio.agendadoestudanteplus.Activities.RemoverPropagandasActivity;
import com.bratavio.agendadoestudanteplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.database.DisciplinaDao;
import app.database.NotaDao;
import app.discipline.DisciplineListFragment;
import app.discipline.DisciplineViewFragment;
import app.discipline.EditDisciplineFragment;
import app.settings.colors.ColorPickerDialogFragment;
import app.ui.notas.NotaEditFragment;
import app.ui.notas.NotaViewFragment;
import app.ui.notas.NotasListFragment;
import model.Grade;
import model.Subject;
import ui.settings.alarm.DisciplineDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G1 (subjects) and G2 (grades), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsGradesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Serves both intents that a screen started and intents built by the overload below, and sets
     * each one up fully in a container activity.
     */
    static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Builds the container intent from the fragment's class name; args may be null, as they are
     * for the list and edit screens.
     */
    static Activity open(Class<? extends Fragment> fragment, Bundle args) {
        return open(ContainerFragmentsActivity.createFragmentIntent(RuntimeEnvironment.getApplication(), fragment.getName(), args));
    }

    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Assumes the latest dialog is an android.app.AlertDialog; ShadowAlertDialog returns null when
     * no dialog was shown, and the call then fails.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Subject addSubject(String name) {
        Subject subject = new Subject("", name, "Prof", 0xFF3498DB);
        // The DAO gets an empty code and the returned row id becomes the code, so the object can
        // later be used to look the row up.
        subject.setCode(String.valueOf(new DisciplinaDao(context).insert(subject)));
        return subject;
    }

    @Test
    public void subjectsAreAddedViewedAndDeletedWithTheirGrades() {
        Activity list = open(DisciplineListFragment.class, null);
        list.findViewById(R.id.btNovaDisciplina).performClick();
        // The new-subject button starts a separate activity, which is opened here in its own
        // container.
        Activity edit = open(shadowOf(list).getNextStartedActivity());

        menu(edit, R.id.item_salvar);
        assertTrue(new DisciplinaDao(context).findAll().isEmpty());

        ((EditText) edit.findViewById(R.id.etNomeDisciplina)).setText("Matemática");
        menu(edit, R.id.item_salvar);
        List<Subject> subjects = new DisciplinaDao(context).findAll();
        assertEquals("Matemática", subjects.get(0).getName());
        assertTrue(edit.isFinishing());

        // A grade is attached to the subject so the test can check that deleting the subject also
        // removes its grades.
        new NotaDao(context).insert(new Grade("", 7f, 1f, "P1", "", subjects.get(0)));
        Bundle args = new Bundle();
        args.putString("_id", subjects.get(0).getCode());
        Activity view = open(DisciplineViewFragment.class, args);
        menu(view, R.id.item_excluir);
        confirm();
        assertTrue(new DisciplinaDao(context).findAll().isEmpty());
        assertTrue(new NotaDao(context).findByDisciplina(subjects.get(0)).isEmpty());
        assertNull(new DisciplinaDao(context).findById(subjects.get(0).getCode()));
        // Two Subject objects with the same code but different names count as one element of a
        // HashSet, so equality here follows the code.
        assertEquals(1, new HashSet<>(Arrays.asList(subjects.get(0), new Subject(subjects.get(0).getCode(), "", ""))).size());
    }

    @Test
    public void gradesAreAddedEditedAndDeleted() {
        Activity edit = open(NotaEditFragment.class, null);
        edit.findViewById(R.id.etDisciplina).performClick();
        // With no subjects stored yet, item 0 of the chooser starts the subject-creation activity,
        // which is opened next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity dialog = Robolectric.buildActivity(DialogFragmentActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment host = ((FragmentActivity) dialog).getSupportFragmentManager().findFragmentByTag(DisciplineDialogFragment.class.getName());
        // The form sits one level down, as a child fragment of the DisciplineDialogFragment host,
        // found by its class name tag.
        Fragment form = host.getChildFragmentManager().findFragmentByTag(EditDisciplineFragment.class.getName());
        ((EditText) form.getView().findViewById(R.id.etNomeDisciplina)).setText("Física");
        menu(dialog, R.id.item_salvar);
        // Saving in the dialog activity writes the new subject's name back into the grade form
        // that opened it.
        assertEquals("Física", ((EditText) edit.findViewById(R.id.etDisciplina)).getText().toString());
        Subject subject = new DisciplinaDao(context).findAll().get(0);

        menu(edit, R.id.item_salvar);
        assertTrue(new NotaDao(context).findByDisciplina(subject).isEmpty());

        ((EditText) edit.findViewById(R.id.etNota)).setText("8.5");
        ((EditText) edit.findViewById(R.id.etPeso)).setText("2");
        menu(edit, R.id.item_salvar);
        Grade grade = new NotaDao(context).findByDisciplina(subject).get(0);
        assertEquals(8.5f, grade.getValue(), 0f);
        assertEquals(2f, grade.getWeight(), 0f);

        Bundle args = new Bundle();
        args.putString("_id", grade.getCode());
        // The view screen needs both the grade code and its subject code.
        args.putString("Disciplina", subject.getCode());
        Activity view = open(NotaViewFragment.class, args);
        menu(view, R.id.item_editar);
        Activity change = open(shadowOf(view).getNextStartedActivity());
        ((EditText) change.findViewById(R.id.etNota)).setText("9");
        // Editing happens in a separate activity started from the view screen, and the saved value
        // is read back from the DAO.
        menu(change, R.id.item_salvar);
        assertEquals(9f, new NotaDao(context).findById(grade.getCode()).getValue(), 0f);

        menu(view, R.id.item_excluir);
        confirm();
        assertTrue(new NotaDao(context).findByDisciplina(subject).isEmpty());
    }

    @Test
    public void statisticsShowSumMeanAndWeightedMean() {
        Subject subject = addSubject("Química");
        NotaDao dao = new NotaDao(context);
        dao.insert(new Grade("", 8f, 2f, "", "", subject));
        dao.insert(new Grade("", 6f, 1f, "", "", subject));
        Activity activity = open(NotasListFragment.class, null);
        NotasListFragment fragment = (NotasListFragment) ((ContainerFragmentsActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.container_fragments);
        List<Grade> grades = dao.findByDisciplina(subject);

        int[] items = {R.id.menu_somatorio, R.id.menu_media_aritmetica, R.id.menu_media_ponderada};
        // For grades 8 (weight 2) and 6 (weight 1): sum 8+6 = 14, mean 14/2 = 7, weighted mean
        // (8·2 + 6·1)/(2+1) = 22/3, formatted to one decimal in the default locale.
        float[] expected = {14f, 7f, 22f / 3f};
        for (int i = 0; i < items.length; i++) {
            // computeStatistic is called directly with a menu item that carries only the id, so no
            // menu needs to be inflated; each result is read from the latest toast.
            fragment.computeStatistic(new RoboMenuItem(items[i]), grades);
            assertEquals(String.format("%.1f", expected[i]), ShadowToast.getTextOfLatestToast());
        }
        // An empty list gives the no-grades message instead of a number.
        fragment.computeStatistic(new RoboMenuItem(R.id.menu_somatorio), new java.util.ArrayList<Grade>());
        assertEquals(context.getString(R.string.nenhuma_nota), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customColourOnlyForPremium() {
        Activity edit = open(EditDisciplineFragment.class, null);
        edit.findViewById(R.id.cvCorDisciplina).performClick();
        ShadowLooper.idleMainLooper();
        ColorPickerDialogFragment picker = (ColorPickerDialogFragment) ((ContainerFragmentsActivity) edit)
                .getSupportFragmentManager().findFragmentByTag("SeletorCoresDialogFragment");
        assertNotNull(picker);

        picker.getView().findViewById(R.id.coresPersonalizadas).performClick();
        // Without the remove_ads flag, the custom colours button opens the remove-ads screen
        // instead of a picker.
        assertEquals(RemoverPropagandasActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        ApplicationImpl.getInstance().getRepository().setValue(context, "remove_ads", true, Boolean.class);
        picker.getView().findViewById(R.id.coresPersonalizadas).performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // The earlier getNextStartedActivity call already took the first intent, so null means the
        // second click started nothing.
        assertEquals(null, shadowOf(edit).getNextStartedActivity());
    }
}
