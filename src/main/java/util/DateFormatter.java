package util;

import android.content.Context;
import android.text.format.DateUtils;

import app.util.CalendarDate;
import app.util.TimeFormatter;
import model.TimeOfDay;

public final class DateFormatter {
    private DateFormatter() {
    }

    /** The week that holds the date, from its first to its last day, e.g. "3 – 9 de mar.". */
    public static String formatDateRange(Context context, CalendarDate date) {
        CalendarDate start = new CalendarDate(date.getTimeInMillis());
        start.moveToStartOfWeek();
        // The end is exclusive: midnight after the last day.
        CalendarDate end = new CalendarDate(start.getTimeInMillis()).addDays(7);
        return DateUtils.formatDateRange(context, start.getTimeInMillis(), end.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String formatDate(Context context, CalendarDate date) {
        return android.text.format.DateFormat.getMediumDateFormat(context).format(date.getCalendar().getTime());
    }

    public static String formatTime(Context context, TimeOfDay time, String separator) {
        return TimeFormatter.formatTimeOfDay(context, time, separator);
    }
}
