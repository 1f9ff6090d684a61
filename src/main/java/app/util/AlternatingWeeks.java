/*
 * Decides whether a date falls in week A or week B by counting whole weeks between the start of
 * the date's week and a stored anchor, which is the start of some week A. getWeekType stores the
 * anchor the first time it is asked. setWeekType moves the anchor so that the given date's week
 * gets the chosen letter. Both go through weekStart, which depends on the week-start setting in
 * CalendarDate.
 */
package app.util;

import android.content.Context;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.R;

/**
 * Week A/B of the two-week timetable, counted from a stored start of a week A.
 */
public class AlternatingWeeks {

    private static final String KEY_WEEK_A_START = "HORARIO_INICIO_SEMANA_A";
    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * 0 when two-week alternation is off, 1 for week A, 2 for week B.
     */
    public static int getWeekType(Context context, CalendarDate date) {
        if (!ApplicationImpl.getInstance().getRepository().isTwoWeeks(context)) return 0;
        long weekStart = weekStart(date);
        Long anchor = ApplicationImpl.getInstance().getRepository().getValue(context, KEY_WEEK_A_START, -1L, Long.class);
        // -1 marks a missing anchor; the first week asked about then becomes week A and is saved.
        if (anchor == -1L) {
            anchor = weekStart;
            ApplicationImpl.getInstance().getRepository().setValue(context, KEY_WEEK_A_START, anchor, Long.class);
        }
        // Rounding instead of truncation absorbs daylight-saving shifts. For example, 13 weeks
        // minus one hour gives 12.99, which rounds to 13, so the week is B. A date before the
        // anchor gives a negative count; -1 % 2 is -1, which is non-zero, so it is also week B.
        long weeks = Math.round((weekStart - anchor) / (double) WEEK_MILLIS);
        return weeks % 2 == 0 ? 1 : 2;
    }

    /**
     * Makes the week of date the given week (1 = A, 2 = B).
     */
    public static void setWeekType(Context context, CalendarDate date, int weekType) {
        // For week B the anchor goes back one week, so the date's week is an odd count from it.
        // Any weekType other than 2 makes the date's week A.
        long anchor = weekStart(date) - (weekType == 2 ? WEEK_MILLIS : 0);
        ApplicationImpl.getInstance().getRepository().setValue(context, KEY_WEEK_A_START, anchor, Long.class);
    }

    public static String getWeekLabel(Context context, int weekType) {
        switch (weekType) {
            case 1:
                return context.getString(R.string.semana_A);
            case 2:
                return context.getString(R.string.semana_B);
            default:
                return context.getString(R.string.todas_semanas);
        }
    }

    private static long weekStart(CalendarDate date) {
        CalendarDate start = new CalendarDate(date.getTimeInMillis());
        start.moveToStartOfWeek();
        return start.getTimeInMillis();
    }
}
