package data;

import app.util.CalendarDate;
import model.SimpleDate;

public final class DateUtils {
    private DateUtils() {
    }

    /** Whole days from reference to date (1 when date is the next day). */
    public static long daysBetween(SimpleDate date, SimpleDate reference) {
        long millis = new CalendarDate(date).getTimeInMillis() - new CalendarDate(reference).getTimeInMillis();
        return Math.round(millis / 86400000.0);
    }
}
