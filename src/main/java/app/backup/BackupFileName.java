/*
 * Builds and parses cloud backup file names, which carry a backup's metadata as "_"-separated
 * fields: a fixed prefix, version, date, time, description, type ("user" or "auto") and device.
 * create() returns an empty instance. configure() fills it from a Calendar when a backup is
 * written, and parseFile() fills it from an existing Drive file. toFileName() joins the fields
 * again, and the getters and getCalendar() read them after either call. A "_" inside the
 * description would shift every later field on parse, and one inside the device would cut the
 * device short.
 */
package app.backup;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.util.CalendarDate;

import com.google.api.services.drive.model.File;

import model.SimpleDate;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BackupFileName {
    private String description;
    private String device;
    private SimpleDate date;
    private String version;
    private String type;
    private int minute;
    private int second;
    private String time;
    private int hour;
    private final String userType = "user";
    private final String autoType = "auto";

    private BackupFileName() { }

    /**
     * Returns parts[i], or d when parts is null or has no index i; both cases throw inside the try
     * and end in the catch.
     */
    private String getPartOrDefault(String[] parts, int i, String d) {
        try {
            return parts[i];
        } catch (Exception e) { return d; }
    }

    public static BackupFileName create() {
        return new BackupFileName();
    }

    public BackupFileName configure(
            String description, String version, Calendar c, boolean auto) {
        this.version = version;
        this.description = description;

        CalendarDate cd = new CalendarDate(c.getTimeInMillis());
        date = cd.toDateValue();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);

        // Locale.US keeps the digits ASCII, and each field is padded to two digits, so 9, 5, 7
        // becomes "09:05:07", which parseFile splits back on ":".
        time = String.format(Locale.US, "%02d:%02d:%02d",
                hour, minute, second);

        this.type = auto ? autoType : userType;

        // Build.DEVICE may be empty; lowercasing with Locale.ROOT keeps the result independent of
        // the user's language.
        String device = Build.DEVICE;
        device = (TextUtils.isEmpty(device) ? "" : device)
                .toLowerCase(Locale.ROOT);
        this.device = device;

        return this;
    }

    // Name layout: cloud-backup_version_date_time_description_type_device
    public BackupFileName parseFile(File file) {
        final String filename = file.getName();
        String[] parts;
        try {
            parts = filename.split("_");
        } catch (Exception e) { parts = null; }
        // A name with no "_" gives a one-element array, so version falls back to "20", description
        // to the whole name, date to the epoch default below and time to "_:_:_".
        version = getPartOrDefault(parts, 1, "20");
        description = getPartOrDefault(parts, 4, filename);
        try {
            date = new SimpleDate(parts[2]);
        } catch (Exception e) {
            date = new SimpleDate(1970, 1, 1);
        }
        time = getPartOrDefault(parts, 3, "_:_:_");
        type = getPartOrDefault(parts, 5, "");
        device = getPartOrDefault(parts, 6, "");

        // With the "_:_:_" default every parseInt fails, so hour, minute and second keep their
        // earlier values, which are 0 on a fresh instance; if only a later field fails, the
        // earlier fields keep what was parsed.
        try {
            String[] p = time.split(":");
            hour = Integer.parseInt(p[0]);
            minute = Integer.parseInt(p[1]);
            second = Integer.parseInt(p[2]);
        } catch (Exception ignored) { }

        return this;
    }

    /**
     * Fields are written in the order parseFile reads them, so version, time, description, type
     * and device parse back unchanged.
     */
    public String toFileName() {
        return "cloud-backup" +
                "_" + version + "_" + date.formatIso() + "_" +
                time + "_" + description + "_" + type +
                "_" + device;
    }

    /**
     * Takes the stored date's calendar and overwrites only hour, minute and second, so a parsed
     * name whose time failed gives 00:00:00.
     */
    public Calendar getCalendar() {
        CalendarDate ccd = new CalendarDate(date);
        Calendar c = ccd.getCalendar();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        return c;
    }

    public String getDevice() {
        return device;
    }

    public String formatDate(Context ctx) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT,
                ctx.getResources().getConfiguration().locale);
        CalendarDate d = new CalendarDate(date);
        return format.format(new Date(d.getTimeInMillis()));
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public String getTime() {
        return time;
    }

    /**
     * A parsed name with no type field gets type "", so it counts as not a user backup.
     */
    public boolean isUserBackup() {
        return userType.equals(type);
    }
}
