/*
 * Robolectric tests of the settings menu and the local backup screen. Screens are opened inside
 * ContainerFragmentsActivity, dialogs are answered through the latest AlertDialog, and row counts
 * are read straight from the application's database. Backups are made, listed, restored, shared
 * and deleted through the screen. The restore rules cover files that are not backups, a JSON
 * backup whose import fails, and an export taken with write-ahead logging on.
 */
package ui.settings.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import agenda.BackupManager;
import agenda.EventActions;
import app.database.DisciplinaDao;
import app.database.EventTypeDao;
import app.util.AppFiles;
import model.Event;
import model.SimpleDate;
import model.Subject;
import model.TimeOfDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1 (settings menu) and B2 (local backup), and the restore/WAL rules. */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Opens a fragment with no arguments and idles the main looper so its view is ready.
     */
    static Activity open(Class<? extends Fragment> fragment) {
        Activity activity = Robolectric.buildActivity(ContainerFragmentsActivity.class,
                ContainerFragmentsActivity.createFragmentIntent(RuntimeEnvironment.getApplication(), fragment.getName(), null)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Taps a button of the newest dialog and idles so the work of its listener is done; returns
     * the dialog for further checks.
     */
    public static AlertDialog answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    public static long count(String table) {
        // Counts rows through the application's own database helper, so it sees what the screens
        // wrote.
        return DatabaseUtils.queryNumEntries(ApplicationImpl.getInstance().getDatabaseHelper().getReadableDatabase(), table);
    }

    public static void addEvent(Context app, String title) {
        // Every event added here uses the first active type and the same fixed date and time; only
        // the title differs.
        Event event = new Event(new EventTypeDao(app).getActive().get(0), "", title, "", new SimpleDate(2025, 5, 20), new TimeOfDay(10, 0), false);
        event.setCode(String.valueOf(EventActions.insertEvent(app, event, false)));
    }

    @Test
    public void settingsOpensBothScreensAndKeepsTheWeekStart() {
        Activity settings = open(SettingsFragment.class);
        // 0 is View.VISIBLE.
        assertEquals(0, settings.findViewById(R.id.vMarcadorAlarmes).getVisibility());
        settings.findViewById(R.id.itemAlarmesNotificacoes).performClick();
        // Each settings row starts the container activity with the target fragment's class name as
        // FRAGMENT_CLASS_NAME.
        assertEquals(AlarmNotificationSettingsFragment.class.getName(), shadowOf(settings).getNextStartedActivity().getStringExtra("FRAGMENT_CLASS_NAME"));
        settings.findViewById(R.id.itemDadosBackup).performClick();
        assertEquals(BackupSettingsFragment.class.getName(), shadowOf(settings).getNextStartedActivity().getStringExtra("FRAGMENT_CLASS_NAME"));
        settings.findViewById(R.id.swSemanaSegunda).performClick();
        assertTrue(ApplicationImpl.getInstance().getRepository().startsWeekOnMonday(app));
    }

    @Test
    public void namedBackupRestoresEventsAndSubjectIsSharedAndDeleted() {
        addEvent(app, "Prova");
        addEvent(app, "Trabalho");
        new DisciplinaDao(app).insert(new Subject("", "Física", "Ana", 0xFF3498DB));
        Activity screen = open(BackupSettingsFragment.class);
        screen.findViewById(R.id.btFazerBackup).performClick();
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.etNomeBackup)).setText("Semana 1");
        // The first positive answer names and creates the backup; a second dialog follows and is
        // answered below.
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);  // no export
        ListView list = screen.findViewById(R.id.lvListaBackups);
        assertEquals(1, list.getAdapter().getCount());
        // The file name ends with an underscore, the chosen name and the .std2 extension.
        assertTrue(((File) list.getAdapter().getItem(0)).getName().endsWith("_Semana 1.std2"));

        // resetAllData empties the events, so the test can see the restore bring both back.
        BackupManager.resetAllData(app);
        assertEquals(0, count("Evento"));
        // Tapping the backup row asks for confirmation, which is answered next.
        shadowOf(list).performItemClick(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, count("Evento"));
        assertEquals(1, count("Disciplina"));

        // Restoring made an AutoCopy: two rows now. Share the first, then delete it.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.imvEnviar).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, so the test checks that inner
        // intent.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is a content URI from the app's file provider, not a file URI.
        assertEquals("com.bratavio.agendadoestudanteplus.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        BackupSettingsFragment.BackupAdapter adapter = (BackupSettingsFragment.BackupAdapter) list.getAdapter();
        // The row's menu is driven directly: a menu item with id 0, passed to the listener for row
        // 0, starts the delete flow, which is confirmed next.
        new BackupMenuItemListener(new BackupMenuClickListener(adapter, adapter.getItem(0))).onMenuItemClick(new RoboMenuItem(0));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void restoreRules() throws Exception {
        // A file that isn't a backup (text, or empty) leaves the data as it was.
        addEvent(app, "Prova");
        Activity screen = open(BackupSettingsFragment.class);
        // A text file and an empty file are each offered through the file picker, and neither may
        // change the one stored event.
        for (String text : new String[]{"não é um backup", ""}) {
            screen.findViewById(R.id.btProcurarBackup).performClick();
            // The picker intent is captured so that a result carrying the file's URI can be
            // delivered for it.
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            File notABackup = new File(app.getCacheDir(), "notas.txt");
            try (FileOutputStream out = new FileOutputStream(notABackup)) {
                out.write(text.getBytes("UTF-8"));
            }
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notABackup)));
            ShadowLooper.idleMainLooper();
            // The dialog that follows is answered positively, and the single event must still be
            // there afterwards.
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(1, count("Evento"));
        }

        // A JSON backup whose import fails reports its own error, not a database one.
        File json = new File(app.getCacheDir(), "backup.json");
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write("{\"disciplinas\":[{\"codDisciplina\":\"\",\"nome\":\"Física\"}]}".getBytes("UTF-8"));
        }
        assertThrows(NullPointerException.class, () -> BackupManager.importBackup(app, json));   // no "horarios"

        // A backup holds the change made just before it (write-ahead log).
        ApplicationImpl.getInstance().getDatabaseHelper().getWritableDatabase().enableWriteAheadLogging();
        addEvent(app, "Última");
        File backup = BackupManager.exportDatabase(app, "wal");
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The two events are "Prova", added at the start of the test, and "Última".
        assertEquals(2, DatabaseUtils.queryNumEntries(copy, "Evento"));
        copy.close();
        // The exported file also appears in the backup list.
        assertTrue(AppFiles.listBackupFiles().contains(backup));
    }
}
