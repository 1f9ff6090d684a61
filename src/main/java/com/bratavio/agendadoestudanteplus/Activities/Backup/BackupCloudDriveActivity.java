/*
 * Screen for backing up to Google Drive and restoring from it. showAccount decides whether Drive
 * is usable, stores that flag in AppPreferences, builds a DriveService and lists the backups.
 * Every Drive call (list, backup, restore, delete) goes through runDrive. runDrive shows the
 * progress view, runs the work through AsyncRunner and passes back either the result or the
 * exception. A UserRecoverableAuthIOException opens Google's consent screen, and returning from it
 * with success reloads the list. Sign-in and sign-out results come back from GoogleSignInHelper
 * into onSignInResult.
 */
package com.bratavio.agendadoestudanteplus.Activities.Backup;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;

import agenda.AppPreferences;

import app.backup.BackupFileName;
import app.backup.BackupManager;
import app.backup.DriveService;
import app.backup.GoogleSignInHelper;
import app.backup.SignInResult;
import app.util.AsyncRunner;
import app.util.Callback;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Cloud backup screen (drawer): Google sign-in with the Drive app-data scope, back up now, the list
 * of backups (restore, delete) and the automatic-backup switch.
 */
public class BackupCloudDriveActivity extends AppCompatActivity {

    /** Faded out and in by FadeInListener after a backup. */
    View statusView;
    private TextView accountText;
    private TextView lastBackupText;
    private View signInButton;
    private View signOutButton;
    private View backupButton;
    private ListView backupList;
    private View progress;
    /**
     * Built with onSignInResult as its callback; its result arrives through onActivityResult with
     * request code 100.
     */
    private GoogleSignInHelper signInHelper;
    private BackupManager backupManager;
    /**
     * Null while not connected. Each action copies it into a final local before going to the
     * background, so the work keeps the service it started with.
     */
    private DriveService drive;

    /**
     * Lets Drive calls throw checked exceptions, which runDrive returns as the result.
     */
    private interface DriveWork {
        Object run() throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_nuvem);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar takes the saved theme primary colour.
        toolbar.setBackgroundColor(MainActivity.getThemeColors(this).getPrimaryColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.backup_nuvem);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusView = findViewById(R.id.statusView);
        accountText = findViewById(R.id.tvContaNuvem);
        lastBackupText = findViewById(R.id.tvUltimoBackupNuvem);
        signInButton = findViewById(R.id.btEntrarNuvem);
        signOutButton = findViewById(R.id.btSairNuvem);
        backupButton = findViewById(R.id.btBackupAgora);
        backupList = findViewById(R.id.lvBackupsNuvem);
        // The ListView shows this view while its adapter is null or empty, which includes the time
        // a reload is running.
        backupList.setEmptyView(findViewById(R.id.tvSemBackupsNuvem));
        progress = findViewById(R.id.progressNuvem);
        backupManager = new BackupManager(this);
        signInHelper = new GoogleSignInHelper(this, this::onSignInResult);

        signInButton.setOnClickListener(v -> signInHelper.startSignIn());
        signOutButton.setOnClickListener(v -> signInHelper.signOut());
        backupButton.setOnClickListener(v -> askDescription());
        SwitchCompat autoBackup = findViewById(R.id.swBackupAutomatico);
        // The stored state is set before the listener is attached, so this initial setChecked does
        // not write the preference back.
        autoBackup.setChecked(AppPreferences.isAutoBackupEnabled());
        autoBackup.setOnCheckedChangeListener((button, checked) -> AppPreferences.setAutoBackupEnabled(checked));
        backupList.setOnItemClickListener((parent, view, position, id) ->
                confirmRestore((File) parent.getItemAtPosition(position)));

        // The initial state comes from the cached last account, without an interactive sign-in.
        showAccount(GoogleSignIn.getLastSignedInAccount(this));
    }

    private void onSignInResult(SignInResult result) {
        // On a failed sign-in the screen keeps its current state and only shows the message.
        if (result.getException() != null) {
            showMessage(getString(R.string.erro_generico));
            return;
        }
        // After a sign-out the result holds no account.
        showAccount(result.getAccount());
    }

    /** Connected only with the Drive scope; the drawer's status line and the worker read the flag. */
    private void showAccount(GoogleSignInAccount account) {
        // An account without the Drive scope is treated as disconnected, and no DriveService is
        // built for it.
        boolean connected = account != null && BackupManager.hasDriveScope(account);
        // Written on every account change, including sign-out, so the stored flag matches what is
        // shown.
        AppPreferences.setBackupUserLoggedIn(connected);
        drive = connected ? new DriveService(this, account) : null;
        accountText.setText(connected ? getString(R.string.backup_nuvem_conectado, account.getEmail())
                : getString(R.string.backup_nuvem_desconectado));
        signInButton.setVisibility(connected ? View.GONE : View.VISIBLE);
        signOutButton.setVisibility(connected ? View.VISIBLE : View.GONE);
        backupButton.setEnabled(connected);
        showLastBackupTime();
        // Clears the previous list first, so backups from an earlier account are not left on
        // screen while the new list loads.
        backupList.setAdapter(null);
        if (connected)
            loadBackups();
    }

    /** Shows the time of the last backup; also runs before the status view fades in again. */
    void showLastBackupTime() {
        // A stored time of 0 or less shows the never string instead of a date.
        long last = AppPreferences.getLastBackupTime();
        lastBackupText.setText(getString(R.string.backup_nuvem_ultimo, last > 0
                ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(last))
                : getString(R.string.never)));
    }

    void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setNeutralButton(R.string.ok_maiusculo, null).show();
    }

    void postAction(Runnable action) {
        // Other threads can use this to run UI work.
        runOnUiThread(action);
    }

    /** Runs Drive work off the UI thread; errors end in a message (or Google's consent screen). */
    private void runDrive(DriveWork work, Callback<Object> onDone) {
        // Shown before the work starts; the result callback hides it on every path.
        progress.setVisibility(View.VISIBLE);
        AsyncRunner.runAsync(() -> {
            try {
                return work.run();
            } catch (Exception e) {
                // The exception is returned as a value, so the UI-thread callback tells success
                // from failure by type.
                return e;
            }
        }, result -> {
            progress.setVisibility(View.GONE);
            // Checked before the generic Exception branch, because this exception is also an
            // Exception and would otherwise only show the error message.
            if (result instanceof UserRecoverableAuthIOException) {
                startActivityForResult(((UserRecoverableAuthIOException) result).getIntent(), 101);
            } else if (result instanceof Exception) {
                showMessage(getString(R.string.erro_generico));
            } else if (onDone != null) {
                onDone.onResult(result);
            }
        });
    }

    private void loadBackups() {
        final DriveService service = drive;
        runDrive(() -> backupManager.listBackups(service),
                result -> backupList.setAdapter(new CloudBackupAdapter((List<File>) result)));
    }

    private void askDescription() {
        // Inflated without a parent because the dialog attaches it.
        View view = LayoutInflater.from(this).inflate(R.layout.backup_textview_dialog, null);
        final EditText description = view.findViewById(R.id.etNomeBackup);
        new AlertDialog.Builder(this)
                .setTitle(R.string.backup_nuvem_descricao)
                .setView(view)
                .setPositiveButton(R.string.ok_maiusculo, (dialog, which) -> backupNow(description.getText().toString()))
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    private void backupNow(String description) {
        final DriveService service = drive;
        runDrive(() -> {
            backupManager.backup(service, description, false);
            // Returns a value that is not an exception, so runDrive goes on to the success
            // callback.
            return description;
        }, result -> {
            loadBackups();
            // After the list reload starts, the status view fades to alpha 0 over 300 ms.
            // FadeInListener gets this activity so it can act on it.
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(statusView, "alpha", 0).setDuration(300);
            fadeOut.addListener(new FadeInListener(this));
            fadeOut.start();
        });
    }

    /**
     * Shared yes/no prompt: only yes runs the Drive work, and no does nothing.
     */
    private void confirmDrive(int message, DriveWork work, Callback<Object> onDone) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.sim, (dialog, which) -> runDrive(work, onDone))
                .setNegativeButton(R.string.nao, null)
                .show();
    }

    private void confirmRestore(final File file) {
        final DriveService service = drive;
        confirmDrive(R.string.deseja_restaurar, () -> {
            // Restores the backup whose Drive file id the row holds.
            backupManager.restoreBackup(service, file.getId());
            return file;
        }, result -> {
            // The stored last-backup time is read again, the list is reloaded, and only then does
            // the success message appear.
            showLastBackupTime();
            loadBackups();
            showMessage(getString(R.string.copia_restaurada));
        });
    }

    /**
     * Same flow as restore, but deletes the file and then reloads the list.
     */
    private void confirmDelete(final File file) {
        final DriveService service = drive;
        confirmDrive(R.string.deseja_excluir, () -> {
            backupManager.deleteBackup(service, file.getId());
            return file;
        }, result -> loadBackups());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is GoogleSignInHelper's sign-in request; 101 the Drive consent screen.
        if (requestCode == 100) {
            signInHelper.handleSignInResult(data);
        } else if (requestCode == 101 && resultCode == RESULT_OK && drive != null) {
            loadBackups();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one row per backup file, with a delete button on each row.
     */
    private class CloudBackupAdapter extends ArrayAdapter<File> {

        CloudBackupAdapter(List<File> files) {
            super(BackupCloudDriveActivity.this, 0, files);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one.
            View item = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.adapter_backup_nuvem, parent, false);
            final File file = getItem(position);
            // BackupFileName supplies the description, date, time, kind and device shown on the
            // row.
            BackupFileName name = BackupFileName.create().parseFile(file);
            ((TextView) item.findViewById(R.id.tvDescricaoBackupNuvem)).setText(name.getDescription());
            ((TextView) item.findViewById(R.id.tvDetalhesBackupNuvem)).setText(name.formatDate(getContext())
                    + " " + name.getTime() + " · "
                    + getString(name.isUserBackup() ? R.string.backup_nuvem_usuario : R.string.automatico)
                    + " · " + name.getDevice());
            // Set on every bind, so a recycled row deletes its current file and not the one it
            // showed before.
            item.findViewById(R.id.imvExcluirBackupNuvem).setOnClickListener(v -> confirmDelete(file));
            return item;
        }
    }
}
