/*
 * Runs the cloud backup workflow over a DriveService: backing up, listing, deleting, trimming and
 * restoring. backup() copies the local database into a temporary file and uploads it under a
 * BackupFileName name with the next version number. It then deletes all but the fifteen newest
 * backups. Newest-first order comes from sorting file names, which works because each name written
 * here starts with the same prefix followed by a ten-digit version. restoreBackup() first uploads
 * the current database as an automatic backup, then downloads the chosen file and passes it to
 * agenda.BackupManager.restoreDatabase.
 */
package app.backup;

import android.content.Context;

import agenda.AppPreferences;

import app.util.AppFiles;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.model.File;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BackupManager {
    private final Context context;
    /**
     * Floor for version numbers. Every int from here up to Integer.MAX_VALUE has ten digits, so
     * string order on names matches numeric order: "cloud-backup_1000000010" compares above
     * "cloud-backup_1000000009".
     */
    private final int minVersion = 1000000000;
    /**
     * Number of newest backups that trimOldBackups keeps.
     */
    private final int defaultCount = 15;

    public BackupManager(Context context) {
        this.context = context;
    }

    private void uploadBackup(DriveService drive, String description, boolean auto)
            throws IOException {
        List<File> files = listBackups(drive);
        // The new backup gets the version after the newest existing one
        int version = minVersion;
        if(files.size() > 0) {
            File file = files.get(0);
            BackupFileName fileName = BackupFileName.create()
                    .parseFile(file);
            try {
                version = Integer.parseInt(fileName.getVersion());
                version++;
                // Math.max lifts any version below the floor. A name with no version field parses
                // as the default "20", which gives 21 and then 1000000000.
                version = Math.max(version, minVersion);
            } catch (Exception ignore) { }
        }
        // The database is copied to the fixed temporary file before upload, and restoreBackup
        // later reuses that same path for its download.
        java.io.File f = copyDatabase(context, tempFile());
        Calendar c = Calendar.getInstance();
        drive.uploadFile(
                f,
                BackupFileName.create()
                        .configure(description, String.valueOf(version), c, auto)
                        .toFileName(),
                "application/octet-stream"
        );
        // The stored time comes from the same Calendar used in the name, and it is written only if
        // uploadFile returns without throwing.
        AppPreferences.setLastBackupTime(c.getTimeInMillis());
    }

    private java.io.File copyDatabase(Context context, java.io.File target)
            throws IOException {

        java.io.File database;
        final String databaseName = "TaskEstudent.db";
        final String pathDatabase = context.getDatabasePath(databaseName).toString();
        agenda.BackupManager.checkpoint();

        database = new java.io.File(pathDatabase);

        try (FileInputStream inputStream = new FileInputStream(database);
             OutputStream outputStream = new FileOutputStream(target)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which the > 0 test stops on, so the file is copied
            // in chunks of at most 1024 bytes.
            while ((length = inputStream.read(buffer)) > 0){
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        }
        return target;
    }

    private java.io.File tempFile() {
        java.io.File f = tempDir();
        return new java.io.File(f, "TempFileBackupCloud.tsk2");
    }

    private void trimOldBackups(DriveService drive) throws IOException {
        List<File> files = listBackups(drive);
        // listBackups is newest first, so the sublist from index 15 holds only the oldest files.
        // With 17 backups, indexes 15 and 16 are deleted in a single deleteFiles call.
        if(files.size() > defaultCount) {
            List<String> fileIds = new ArrayList<>();
            List<File> toRemove = files.subList(
                    defaultCount, files.size());
            for(File file : toRemove) {
                fileIds.add(file.getId());
            }
            drive.deleteFiles(fileIds.toArray(new String[0]));
        }
    }

    private String prepareName(String s) {
        // BackupFileName splits names on "_", so one inside the description would shift the fields.
        return s == null ? "" : s.replace("_", " ");
    }

    private java.io.File tempDir() {
        String dirPath =
                ApplicationImpl.getInstance().getFilesDir()
                + java.io.File.separator + "TempDirBackupCloud";
        java.io.File dir;
        dir = new java.io.File(dirPath);
        // The mkdirs result is not checked; after the first call the directory already exists and
        // mkdirs returns false.
        dir.mkdirs();
        AppFiles.prepareDirectory(dir);
        return dir;
    }

    /**
     * True when the account has granted the same app-data scope that DriveService uses.
     */
    public static boolean hasDriveScope(GoogleSignInAccount account) {
        return account.getGrantedScopes().contains(DriveService.getDriveScope());
    }

    public void backup(DriveService drive, String description, boolean auto)
            throws IOException {
        // Trimming runs after the upload, so the new backup counts among the fifteen that are
        // kept.
        uploadBackup(drive, prepareName(description), auto);
        trimOldBackups(drive);
    }

    public void deleteBackup(DriveService drive, String fileId) throws IOException {
        drive.deleteFiles(fileId);
    }

    public List<File> listBackups(DriveService drive) throws IOException {
        return sortNewestFirst(drive.listFiles().getFiles());
    }

    public void restoreBackup(DriveService drive, String fileId)
            throws IOException {
        // The current database is backed up automatically before it is replaced. No trim follows
        // here, so more than fifteen backups can remain until the next backup() call.
        uploadBackup(drive, prepareName(context.getResources()
                .getString(R.string.backup_created_automatically)), true);
        java.io.File file = drive.downloadFile(fileId, tempFile());
        agenda.BackupManager.restoreDatabase(context, file);
    }

    private static int compareNamesDescending(File a, File b) {
        // A null on either side compares as equal; otherwise names compare in reverse, so the
        // highest version comes first.
        if (a == null || b == null) return 0;
        return b.getName().compareTo(a.getName());
    }

    public List<File> sortNewestFirst(List<File> files) {
        // Sorts the given list in place and returns that same list. This fixes the order by Java
        // string comparison, whatever order the server returned.
        Collections.sort(files, BackupManager::compareNamesDescending);
        return files;
    }
}
