/*
 * Robolectric tests that drive the cloud backup screen and the automatic backup worker against a
 * local Drive server started fresh for each test. Every test first calls openSignedIn, which
 * passes the sign-in request by hand from the screen to the library hub, then to the sign-in
 * activity, and back. It returns the screen once the signed-in flag is set and the progress bar is
 * hidden. The helpers waitFor, waitIdle and waitForRows poll by idling the main looper, so results
 * posted there by background Drive calls get delivered. Backups are made either through the
 * screen's name dialog or directly through BackupManager.
 */
package tests;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.Backup.AutoBackupWorker;
import com.bratavio.agendadoestudanteplus.Activities.Backup.BackupCloudDriveActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import agenda.AppPreferences;
import app.backup.BackupFileName;
import app.backup.BackupManager;
import app.backup.DriveService;
import app.util.TimeFormatter;
import standin.drive.DriveStandInServer;
import standin.signin.SignInHubStandIn;
import standin.signin.SignInStandInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.settings.alarm.BackupSettingsTest.addEvent;
import static ui.settings.alarm.BackupSettingsTest.answer;
import static ui.settings.alarm.BackupSettingsTest.count;

/** Jobs B3 (cloud backup screen) and B4 (automatic backup) against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * One server per test: started in startDrive and stopped in stopDrive, so no files carry over
     * between tests.
     */
    private DriveStandInServer drive;

    @Before
    public void startDrive() throws Exception {
        // Backs the server with a new folder from the TemporaryFolder rule, so each test starts
        // with an empty drive.
        drive = DriveStandInServer.start(0, folder.newFolder("drive"));
        // Stores the server's URL in the app repository under the key the sign-in activity
        // defines, which points the Drive calls at this server.
        ApplicationImpl.getInstance().getRepository().setValue(app, SignInStandInActivity.DRIVE_ROOT_URL, drive.url(), String.class);
    }

    @After
    public void stopDrive() {
        drive.stop();
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, so it gives up
     * after roughly ten seconds plus the work done. The final assertTrue turns a timeout into a
     * test failure instead of a silent return. An exception thrown by the condition propagates at
     * once.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The list is reloaded once the status has faded. */
    private static void waitForRows(ListView list, int rows) throws Exception {
        waitFor(() -> {
            // Advances the main looper clock by 100 ms on each poll, so delayed posts such as the
            // status fade can run before the row count is read again.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return list.getAdapter().getCount() == rows;
        });
    }

    static void waitIdle(Activity cloud) throws Exception {
        // A GONE progress bar counts as the screen having finished its current Drive call.
        waitFor(() -> cloud.findViewById(R.id.progressNuvem).getVisibility() == View.GONE);
    }

    /** Sign-in as the user does it: the library's sign-in activity asks the sign-in stand-in. */
    private BackupCloudDriveActivity openSignedIn() throws Exception {
        BackupCloudDriveActivity cloud = Robolectric.buildActivity(BackupCloudDriveActivity.class).setup().get();
        cloud.findViewById(R.id.btEntrarNuvem).performClick();
        // The click starts sign-in for a result. Robolectric only records that intent, so the test
        // takes it and plays each hop itself.
        Intent hubIntent = shadowOf(cloud).getNextStartedActivityForResult().intent;
        // The library's intent must resolve to an activity alias whose target is the hub class.
        // The check proves that the manifest routes sign-in to it.
        assertEquals(SignInHubStandIn.class.getName(), app.getPackageManager().resolveActivity(hubIntent, 0).activityInfo.targetActivity);
        // Starts the hub with a copy of the intent and keeps the original, which is later handed
        // back to receiveResult to match the screen's request.
        SignInHubStandIn hub = Robolectric.buildActivity(SignInHubStandIn.class, new Intent(hubIntent)).setup().get();
        Intent ask = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(SignInStandInActivity.class.getName(), app.getPackageManager().resolveActivity(ask, 0).activityInfo.name);
        SignInStandInActivity standIn = Robolectric.buildActivity(SignInStandInActivity.class, new Intent(ask)).setup().get();
        standIn.signIn.performClick();
        // Passes the sign-in activity's result to the hub by hand, because Robolectric does not
        // pass results between activities built separately.
        shadowOf(hub).receiveResult(ask, Activity.RESULT_OK, shadowOf(standIn).getResultIntent());
        // The hub finishes only after handling the result, so the test waits for that before
        // reading its result code and intent.
        waitFor(hub::isFinishing);
        shadowOf(cloud).receiveResult(hubIntent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // The signed-in flag is set asynchronously after the result arrives. Waiting on it and
        // then on the progress bar makes later clicks see a ready screen.
        waitFor(AppPreferences::isBackupUserLoggedIn);
        waitIdle(cloud);
        return cloud;
    }

    private void backUp(Activity cloud, String description) throws Exception {
        // Opens the backup-name dialog. The text goes into its field, the positive button
        // confirms, and the helper waits until the upload is done.
        cloud.findViewById(R.id.btBackupAgora).performClick();
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.etNomeBackup)).setText(description);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitIdle(cloud);
    }

    private static String description(ListView list, int row) {
        // Builds the row through the adapter rather than reading the ListView's children, so the
        // result does not depend on the list having been laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvDescricaoBackupNuvem)).getText().toString();
    }

    @Test
    public void signInBackUpListRestoreDeleteAndSignOut() throws Exception {
        BackupCloudDriveActivity cloud = openSignedIn();
        assertEquals(app.getString(R.string.backup_nuvem_conectado, "estudante@example.com"),
                ((TextView) cloud.findViewById(R.id.tvContaNuvem)).getText().toString());
        ListView list = cloud.findViewById(R.id.lvBackupsNuvem);
        // An event is added before each backup, so the two backups hold different data that the
        // restore below can tell apart.
        addEvent(app, "Prova");
        backUp(cloud, "antes");
        waitFor(() -> {  // status fades out and in, then the message
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return app.getString(R.string.backup_created).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        });
        addEvent(app, "Trabalho");
        // The name uses underscores, and the list shows them as spaces, as the assertion below
        // expects. Row 0 holds the newer backup, so the list runs newest first.
        backUp(cloud, "depois_de_tudo");
        waitForRows(list, 2);
        assertEquals("depois de tudo", description(list, 0));
        assertEquals("antes", description(list, 1));

        // Restores row 1, the older "antes" backup. Afterwards the count is back to 1, as when
        // only the first event existed.
        shadowOf(list).performItemClick(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitIdle(cloud);
        assertEquals(1, count("Evento"));
        waitForRows(list, 3);  // with the automatic one made before restoring

        // Deletes row 0, the newest entry, which is the automatic backup made during the restore.
        // The server is then checked directly for two files.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imvExcluirBackupNuvem).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitIdle(cloud);
        assertEquals(2, drive.fileNames().size());
        waitForRows(list, 2);

        // Signing out clears the flag asynchronously, and the account label switches to the
        // disconnected text.
        cloud.findViewById(R.id.btSairNuvem).performClick();
        waitFor(() -> !AppPreferences.isBackupUserLoggedIn());
        assertEquals(app.getString(R.string.backup_nuvem_desconectado), ((TextView) cloud.findViewById(R.id.tvContaNuvem)).getText().toString());
    }

    @Test
    public void workerBacksUpWhenDueAndNotBefore() throws Exception {
        // The synchronous executor runs enqueued work on the calling thread, so the worker's
        // outcome can be read without extra threads.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        WorkManager workManager = WorkManager.getInstance(app);
        // The worker uploads to the signed-in account, so sign-in must come first.
        openSignedIn();
        // The first check only stamps the time.
        AutoBackupWorker.scheduleBackupCheck(app);
        waitFor(() -> AppPreferences.getAutoBackupConfigTime() != 0);
        assertTrue(workManager.getWorkInfosByTag("AutoBackupWorker").get().isEmpty());

        // Moves the stamp back past the 12-hour span, so the next check counts a backup as due and
        // enqueues work.
        AppPreferences.setAutoBackupConfigTime(System.currentTimeMillis() - TimeFormatter.toMillis(0, 13, 0, 0));
        AutoBackupWorker.scheduleBackupCheck(app);
        waitFor(() -> !workManager.getWorkInfosByTag("AutoBackupWorker").get().isEmpty());
        WorkInfo work = workManager.getWorkInfosByTag("AutoBackupWorker").get().get(0);
        // The work waits for its initial delay, so nothing is uploaded until the test driver marks
        // that delay as met.
        assertEquals(0, drive.fileNames().size());
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work.getId());
        waitFor(() -> workManager.getWorkInfoById(work.getId()).get().getState() == WorkInfo.State.SUCCEEDED);
        assertEquals(1, drive.fileNames().size());
        // The automatic backup's file name holds the localized automatic_backup text followed by
        // "_auto_".
        assertTrue(drive.fileNames().get(0).contains("_" + app.getString(R.string.automatic_backup) + "_auto_"));

        // Within 12 hours nothing more is enqueued.
        AutoBackupWorker.scheduleBackupCheck(app);
        // A fixed sleep is used because there is no event to wait for when the check is expected
        // to enqueue nothing. The single work info that remains is the earlier succeeded one.
        Thread.sleep(300);
        assertEquals(1, workManager.getWorkInfosByTag("AutoBackupWorker").get().size());
        assertNotEquals(0, AppPreferences.getLastBackupTime());
    }

    @Test
    public void keepsTheNewest15() throws Exception {
        openSignedIn();
        DriveService service = new DriveService(app, GoogleSignIn.getLastSignedInAccount(app));
        BackupManager manager = new BackupManager(app);
        // Makes 16 backups directly through BackupManager, one more than the limit the test
        // checks.
        for (int i = 1; i <= 16; i++)
            manager.backup(service, "n" + i, false);
        List<File> files = manager.listBackups(service);
        // Only 15 remain, newest first: n16 at index 0 and n2 at index 14, so n1, the oldest, was
        // dropped.
        assertEquals(15, files.size());
        assertEquals("n16", BackupFileName.create().parseFile(files.get(0)).getDescription());
        assertEquals("n2", BackupFileName.create().parseFile(files.get(14)).getDescription());
    }
}
