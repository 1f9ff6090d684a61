package com.bratavio.agendadoestudanteplus.Activities.Backup;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bratavio.agendadoestudanteplus.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import agenda.AppPreferences;

import app.backup.BackupManager;
import app.backup.DriveService;
import app.backup.GoogleSignInHelper;

import app.util.TimeFormatter;

import java.util.concurrent.TimeUnit;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

/**
 * WorkManager worker that saves an automatic backup to Drive. Static helpers decide whether to
 * schedule it, stamping the time on each enqueue attempt.
 */
public class AutoBackupWorker extends Worker {

    public AutoBackupWorker(
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    /**
     * Clearing the logged-in flag makes checkAndEnqueue skip all later scheduling until the flag
     * is set again.
     */
    private void disableAutoBackup() {
        AppPreferences.setBackupUserLoggedIn(false);
    }

    /**
     * Runs the backup check on a background thread.
     */
    public static void scheduleBackupCheck(Context context) {
        new Thread(() -> checkAndEnqueue(context))
                .start();
    }

    /**
     * Stores the current time and, if a time had been stored before, enqueues a
     * {@link OneTimeWorkRequest} tagged "AutoBackupWorker" on {@link WorkManager}.
     *
     * @param context Shared context.
     */
    private static void enqueueBackupWork(Context context) {
        try {
            long lastBackup = AppPreferences.getAutoBackupConfigTime();
            // The time is stamped here, when work is scheduled, not when a backup finishes.
            // wasBackedUpRecently measures from this point.
            AppPreferences.setAutoBackupConfigTime(System.currentTimeMillis());

            // Zero means no time was stored before, so the first call only records the stamp and
            // enqueues nothing.
            if (lastBackup == 0) return;

            WorkRequest request = new OneTimeWorkRequest.Builder(AutoBackupWorker.class)
                    .addTag("AutoBackupWorker")
                    .setInitialDelay(3, TimeUnit.MINUTES)
                    .build();

            WorkManager workManager = WorkManager.getInstance(context);

            workManager
                    .cancelAllWorkByTag("AutoBackupWorker");

            workManager.enqueue(request);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Check if last backup time was recently (less than 12 hours ago)
     *
     * @return Boolean stating if last backup time was recently
     */
    public static boolean wasBackedUpRecently() {
        // Math.abs also treats a stored time up to 12 hours in the future (clock set back) as
        // recent. 12 h is 43,200,000 ms.
        return (
                Math.abs(System.currentTimeMillis() - AppPreferences.getAutoBackupConfigTime())
                        < TimeFormatter.toMillis(0, 12, 0, 0)
        );
    }

    /**
     * Checks first when was the last backup to know if it's needed to schedule one.
     *
     * @param context Shared context.
     */
    private static void checkAndEnqueue(Context context) {
        // All three must hold. A backup in the last 12 hours, a logged-out user or a disabled
        // setting each skip scheduling.
        if (
                !wasBackedUpRecently()
                        && AppPreferences.isBackupUserLoggedIn()
                        && AppPreferences.isAutoBackupEnabled()
        ) {
            enqueueBackupWork(context);
        }
    }

    /**
     * Makes a backup of the app.
     */
    @Override
    public ListenableWorker.Result doWork() {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(getApplicationContext());

        // No account or no Drive scope turns auto backup off instead of trying again.
        if (signInAccount == null || !BackupManager.hasDriveScope(signInAccount)) {
            disableAutoBackup();
            return ListenableWorker.Result.success();
        }

        DriveService driveService = new DriveService(getApplicationContext(), signInAccount);
        BackupManager manager = new BackupManager(getApplicationContext());

        try {
            manager.backup(
                    driveService,
                    getApplicationContext().getString(R.string.automatic_backup),
                    true
            );
        } catch (Exception e) {
            // Only recoverable sign-in errors disable auto backup. Other errors, such as a network
            // failure, retry the backup later.
            if (GoogleSignInHelper.isRecoverableError(e)) {
                disableAutoBackup();
            } else {
                return ListenableWorker.Result.retry();
            }
        }

        return ListenableWorker.Result.success();
    }
}
