/*
 * Formats hours and minutes in 24- or 12-hour style, taking the style from the device setting
 * unless the caller passes it. The context overloads delegate down to formatTime. toMillis turns a
 * days, hours, minutes and seconds span into milliseconds.
 */
package app.util;

import android.content.Context;

import model.TimeOfDay;

/**
 * Times as "14h05" (separator "h") or "14:05"; on a 12-hour device "2h05 PM".
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static boolean is24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    public static String formatTime(int hour, int minute, boolean is24Hour, String separator) {
        if (is24Hour)
            return String.format("%02d%s%02d", hour, separator, minute);
        // 0 and 12 both map to 12, and 13 maps to 1.
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        // For example, 14, 5 and "h" give "2h05 PM", while 0, 30 and ":" give "12:30 AM".
        return String.format("%d%s%02d %s", hour12, separator, minute, hour < 12 ? "AM" : "PM");
    }

    public static String formatTimeWithSeparator(Context context, int hour, int minute, String separator) {
        return formatTime(hour, minute, is24HourFormat(context), separator);
    }

    public static String formatTimeOfDay(Context context, TimeOfDay time, String separator) {
        return formatTimeWithSeparator(context, time.getHour(), time.getMinute(), separator);
    }

    /** Label of a whole hour in the time grids: "14:00" or "2 PM". */
    public static String formatHour(Context context, int hour) {
        if (is24HourFormat(context))
            return String.format("%02d:00", hour);
        // Same 12-hour mapping, without minutes: hour 0 gives "12 AM" and 12 gives "12 PM".
        return String.format("%d %s", hour % 12 == 0 ? 12 : hour % 12, hour < 12 ? "AM" : "PM");
    }

    public static long toMillis(int days, int hours, int minutes, int seconds) {
        // Starting from 24L makes the whole sum a long, so large spans don't overflow int. 1, 2,
        // 3, 4 gives 93784 s, which is 93784000 ms.
        return ((((days * 24L) + hours) * 60 + minutes) * 60 + seconds) * 1000;
    }
}
