/*
 * Wipes, exports, restores and imports the app's data. Export runs a WAL checkpoint, then copies
 * the SQLite file into the backup directory under a timestamped name. Restore first checks that
 * the file opens as a database with a nonzero version, then closes the app's helper and copies the
 * file over the live one. Import tries to read the file as JSON into StudentData and writes each
 * table through the DAOs and action classes, falling back to a raw restore. Reset, restore and
 * import all end by updating widgets, and restore and import also refresh alarms.
 */
package agenda;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

import app.database.AlarmDao;
import app.database.DisciplinaDao;
import app.database.EventTypeDao;
import app.database.EventoDao;
import app.database.EventoRecorrenteDao;
import app.database.EventoVirtualDadosDao;
import app.database.NotaDao;
import app.database.ScheduleDao;

import com.google.gson.Gson;

import model.ClassSlot;
import model.Event;
import model.EventType;
import model.Grade;
import model.RecurringEvent;
import model.StudentData;
import model.Subject;
import model.TimeOfDay;
import model.VirtualEvent;

import ringtone.AlarmRefresher;

import app.util.AppFiles;

import widget.WidgetUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class BackupManager {

    /**
     * Active system alarms are cancelled first, because cancelEnabledAlarms rebuilds their intents
     * from the alarm rows that deleteAll removes next.
     */
    public static void resetAllData(Context context) {
        AlarmScheduler.cancelEnabledAlarms(context);

        // Database.
        new AlarmDao(context).deleteAll();
        new DisciplinaDao(context).deleteAll();
        new ScheduleDao(context).deleteAll();
        new NotaDao(context).deleteAll();
        new EventoDao(context).deleteAll();
        new EventTypeDao(context).deleteAll();
        new EventoRecorrenteDao(context).deleteAll();
        new EventoVirtualDadosDao(context).deleteAll();

        // Widgets.
        WidgetUpdater.updateEventWidgets(context);
        WidgetUpdater.updateNoteWidgets(context);
    }

    /**
     * Returns the written file, named <timestamp>_<cleaned name>.std2 in the backup directory; for
     * example, the name "a/b" becomes "..._a_b.std2". An existing file with that name is
     * overwritten, and an IOException from either stream reaches the caller after both are closed.
     */
    public static File exportDatabase(Context context, String fileName) throws IOException {
        checkpoint();
        String eDBPath = context.getDatabasePath("TaskEstudent.db").toString();
        File eDBFile = new File(eDBPath);

        File destinationDir = AppFiles.getBackupDirectory();
        String fileNameFixed = buildBackupName(fileName);
        File destinationFile = new File(destinationDir, fileNameFixed + ".std2");

        try (FileInputStream eDBStream = new FileInputStream(eDBFile);
             OutputStream output = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which the > 0 test stops on.
            while ((length = eDBStream.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
        }

        return destinationFile;
    }

    /**
     * Moves the write-ahead log into TaskEstudent.db, so a copy of the file holds the last change.
     */
    public static void checkpoint() {
        DatabaseUtils.longForQuery(ApplicationImpl.getInstance().getDatabaseHelper().getWritableDatabase(),
                "PRAGMA wal_checkpoint(FULL)", null);
    }

    /**
     * Builds year-month-day_hour.minute.second_name from the local clock; Calendar.MONTH is
     * zero-based, hence the +1. Any character other than a letter, digit, underscore, hyphen, dot
     * or space becomes an underscore, so "Test: 1" becomes "Test_ 1".
     */
    public static String buildBackupName(String fileName) {
        Calendar dataHoraAtual = Calendar.getInstance();

        // Substituir caracteres inválidos no nome do arquivo.
        String safeFileName = fileName.replaceAll("[^a-zA-Z0-9_\\-\\. ]", "_");

        return String.format("%04d-%02d-%02d_%02d.%02d.%02d_%s",
                dataHoraAtual.get(Calendar.YEAR),
                dataHoraAtual.get(Calendar.MONTH) + 1,
                dataHoraAtual.get(Calendar.DAY_OF_MONTH),
                dataHoraAtual.get(Calendar.HOUR_OF_DAY),
                dataHoraAtual.get(Calendar.MINUTE),
                dataHoraAtual.get(Calendar.SECOND),
                safeFileName);
    }


    /**
     * Nothing in the app's database changes until the backup passes the version check, and a
     * failed check throws IOException before the helper is closed. The copy then replaces
     * TaskEstudent.db byte for byte, and alarms and widgets are rebuilt afterwards.
     */
    public static void restoreDatabase(Context context, File backupFile) throws IOException {
        // Testar abertura.
        SQLiteDatabase backupDatabase = SQLiteDatabase.openDatabase(backupFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE, db -> { });
        // An empty file opens as an empty database (version 0), which holds no app data.
        int version = backupDatabase.getVersion();
        backupDatabase.close();
        if (version == 0)
            throw new IOException("Not a backup: " + backupFile.getName());

        // Fechar banco.
        ApplicationImpl.getInstance().getDatabaseHelper().close();

        // The helper was closed just above, so the app's connection is not open on this file while
        // it is overwritten.
        String databaseAppPath = context.getDatabasePath("TaskEstudent.db").toString();


        try (FileInputStream databaseInput = new FileInputStream(backupFile);
             OutputStream output = new FileOutputStream(databaseAppPath)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = databaseInput.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
        }

        // Runs only after the copy succeeded; an IOException from the copy skips the alarm and
        // widget refresh.
        new AlarmRefresher().refresh(context);

        WidgetUpdater.updateEventWidgets(context);
        WidgetUpdater.updateNoteWidgets(context);
    }


    /**
     * A file that does not read as JSON is restored as a raw database. An error thrown partway
     * through importData reaches the caller.
     */
    public static void importBackup(Context context, File backupFile) throws IOException {
        StudentData studentData;
        try {
            String json = AppFiles.readFileToString(backupFile);
            studentData = new Gson().fromJson(json, StudentData.class);
        } catch (Exception e) {
            // Not a JSON backup: restore it as a database file.
            restoreDatabase(context, backupFile);
            return;
        }
        importData(context, studentData);
    }


    /**
     * Inserts subjects, schedules, grades, events, event types, alarms, recurring events and
     * virtual events, in that order. Each insert passes false for widget refresh, so widgets
     * update once at the end. data.subjects and data.grades are read without a null check and must
     * be non-null; the lists tested below are skipped when null.
     */
    public static void importData(Context context, StudentData data) {
        // Import tables.
        DisciplinaDao subjectDao = new DisciplinaDao(context);
        for (Subject subject : data.subjects) {
            subjectDao.insert(subject);
        }

        for (ClassSlot classSlot : data.getAllSchedules()) {
            // An invalid end time is stored as null rather than rejected.
            if (classSlot.getEndTime() != null && !classSlot.getEndTime().isValid()) {
                classSlot.setEndTime(null);
            }

            ScheduleActions.insertScheduleWithOptions(context, classSlot, false);
        }

        NotaDao gradeDao = new NotaDao(context);
        for (Grade grade : data.grades) {
            gradeDao.insert(grade);
        }

        if (data.events != null) {
            for(Event event: data.events) {
                TimeOfDay time = event.getStartTime();
                if (time == null || !time.isValid()) {
                    // Discard a missing or invalid start time.
                    event.setStartTime(null);
                }

                EventActions.insertEvent(context, event, false);
            }
        }

        if (data.eventTypes != null) {
            EventTypeDao dao = new EventTypeDao(context);
            for (EventType type : data.eventTypes) {
                dao.insert(type);
            }
        }

        if (data.alarms != null) {
            // Only stores the rows; the alarm refresh at the end runs after every table has been
            // written.
            AlarmScheduler.insertAlarms(context, data.alarms);
        }

        if (data.recurringEvents != null) {
            for (RecurringEvent recurringEvent : data.recurringEvents) {
                RecurringEventActions.insertRecurringEvent(context, recurringEvent, false);
            }
        }

        if (data.virtualEvents != null) {
            for (VirtualEvent virtualEvent : data.virtualEvents) {
                VirtualEventActions.insertVirtualEvent(context, virtualEvent);
            }
        }

        new AlarmRefresher().refresh(context);

        WidgetUpdater.updateEventWidgets(context);
        WidgetUpdater.updateNoteWidgets(context);
    }

}
