package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the app: the alarm sounds chosen from outside the system list and the local backups,
 * with helpers to read, share and copy them.
 */
public class AppFiles {

    private static File ringtoneDir(String name) {
        return new File(ApplicationImpl.getInstance().getFilesDir(), "ringtones/" + name);
    }

    /** Creates the folder of the alarm's own sound, empty. */
    private static void prepareRingtoneDir(String name) {
        File dir = ringtoneDir(name);
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    public static void prepareEventAlarmRingtone() {
        prepareRingtoneDir("evento");
    }

    public static void prepareScheduleAlarmRingtone() {
        prepareRingtoneDir("horario");
    }

    public static Uri importEventAlarmRingtone(Context context, Uri source) {
        return importRingtone(context, source, "evento");
    }

    public static Uri importScheduleAlarmRingtone(Context context, Uri source) {
        return importRingtone(context, source, "horario");
    }

    /** Copies the picked sound into the app's folder; null when it cannot be read. */
    private static Uri importRingtone(Context context, Uri source, String name) {
        String fileName = getRingtoneFileName(context, source);
        File target = new File(ringtoneDir(name), fileName != null ? fileName : "som");
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            copyStream(in, out);
        } catch (Exception e) {
            return null;
        }
        return Uri.fromFile(target);
    }

    public static String getRingtoneFileName(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath()).getName();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment();
    }

    /** The local backups' folder, in the app's own external files (no storage permission). */
    public static File getBackupDirectory() {
        Context context = ApplicationImpl.getInstance();
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "Backups");
        dir.mkdirs();
        return dir;
    }

    /** The backup files (.std, .std2) of the backup folder, in a list the caller may sort. */
    public static List<File> listBackupFiles() {
        List<File> list = new ArrayList<>();
        File[] files = getBackupDirectory().listFiles();
        if (files != null) for (File f : files)
            if (f.getName().endsWith(".std") || f.getName().endsWith(".std2")) list.add(f);
        return list;
    }

    public static String readFileToString(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copyStream(in, out);
        }
        return out.toString("UTF-8");
    }

    /** A content URI of the FileProvider (res/xml/backup_file_paths) that other apps may read. */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    public static void prepareDirectory(File dir) {
        dir.mkdirs();
    }
}
