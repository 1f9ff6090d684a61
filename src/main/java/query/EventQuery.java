/*
 * Builds event lists for a day, week, month, range or the overdue view by merging stored events
 * with dated copies made from each repeat rule. queryRange does the core work: it takes the stored
 * events in the range, expands each overlapping rule from its reference event's date, marks each
 * copy completed from its virtual-event record, and sorts the result. Day arithmetic runs on UTC
 * day numbers counted from 1970-01-01, so daylight-saving changes never shift a date. addMonths
 * works on the calendar instead, so month lengths are respected.
 */
package query;

import android.content.Context;

import agenda.VirtualEventActions;
import agenda.RecurringEventActions;
import app.database.EventoDao;
import app.util.CalendarDate;
import app.util.WeekDayUtils;
import model.Event;
import model.RecurringEvent;
import model.SimpleDate;
import model.VirtualEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads stored events and expands their repeat rules into virtual occurrences.
 * Kinds: 1 daily, 2 weekly, 3 monthly, 4 yearly, 5 every N days, 6 every N weeks on weekDays,
 * 7 every N months. The end date is inclusive.
 */
public class EventQuery {

    /**
     * Milliseconds per day. It is exact for UTC midnights, which never have daylight-saving
     * shifts.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static Event getEvent(Context context, String id, String virtualRef) {
        Event event = new EventoDao(context).findById(id);
        RecurringEvent rule = event.getRecurringEvent();
        // A stored event without a repeat rule is returned as stored, even when a reference date
        // is given.
        if (virtualRef == null || rule == null) return event;

        // virtualRef is read as the occurrence's date. The copy's completed flag comes only from
        // the matching virtual-event record and is false when there is none.
        Event occurrence = toOccurrence(event, rule, new SimpleDate(virtualRef));
        VirtualEvent record = VirtualEventActions.findVirtualEvent(context, occurrence);
        occurrence.setCompleted(record != null && record.isCompleted());
        return occurrence;
    }

    public static List<Event> queryDay(Context context, SimpleDate date) {
        return queryRange(context, date, date);
    }

    /** date is the first day of the week. */
    public static List<Event> queryWeek(Context context, SimpleDate date) {
        return queryRange(context, date, addDays(date, 6));
    }

    public static List<Event> queryMonth(Context context, SimpleDate date) {
        SimpleDate first = new SimpleDate(date.getYear(), date.getMonth(), 1);
        // The range ends the day before the first of the next month. For February 2024 that is Feb
        // 1 through Mar 1 minus one day, which is Feb 29.
        return queryRange(context, first, addDays(addMonths(first, 1), -1));
    }

    /** Not completed events from a year back until yesterday. */
    public static List<Event> queryOverdue(Context context) {
        SimpleDate today = new CalendarDate().toDateValue();
        List<Event> overdue = new ArrayList<>();
        // The start goes twelve calendar months back, so a today of Mar 31 starts from the
        // previous Mar 31. The end is yesterday, which excludes today. Stored and virtual events
        // both count.
        for (Event event : queryRange(context, addMonths(today, -12), addDays(today, -1))) {
            if (!event.isCompleted()) overdue.add(event);
        }
        return overdue;
    }

    /** Only virtual occurrences: stored events already have their own alarms scheduled. */
    public static List<Event> listBetween(Context context, SimpleDate start, SimpleDate end) {
        List<Event> virtual = new ArrayList<>();
        for (Event event : queryRange(context, start, end)) {
            if (event.isVirtual()) virtual.add(event);
        }
        return virtual;
    }

    public static List<Event> queryRange(Context context, SimpleDate start, SimpleDate end) {
        List<Event> events = new EventoDao(context).findBetween(start, end);

        for (RecurringEvent rule : RecurringEventActions.listRecurringEventsBetween(context, start, end)) {
            Event ref = rule.getReferenceEvent();
            // The series stops at the earlier of its own inclusive end date and the range end.
            SimpleDate last = rule.getEndDate() != null && rule.getEndDate().isBefore(end) ? rule.getEndDate() : end;
            List<SimpleDate> dates = expand(rule, ref.getDate(), start, last);
            // A rule with no dates in the range skips the record lookup.
            if (dates.isEmpty()) continue;

            // Records are fetched once per rule, and pickVirtualEvent matches them to each date.
            Map<String, VirtualEvent> records = VirtualEventActions.findVirtualEventsByRecurrence(context, rule);
            for (SimpleDate date : dates) {
                Event occurrence = toOccurrence(ref, rule, date);
                occurrence.setCompleted(VirtualEventActions.pickVirtualEvent(occurrence, records).isCompleted());
                events.add(occurrence);
            }
        }

        // Events are ordered by date, then untimed events first, then by start minute.
        // Collections.sort is stable, so equal keys keep stored events ahead of the occurrences
        // appended after them.
        Collections.sort(events, (a, b) -> {
            int byDate = Integer.compare(a.getDate().toSortKey(), b.getDate().toSortKey());
            if (byDate != 0) return byDate;
            if (a.getStartTime() == null || b.getStartTime() == null)
                return a.getStartTime() == null ? (b.getStartTime() == null ? 0 : -1) : 1;
            return Integer.compare(a.getStartTime().toMinutes(), b.getStartTime().toMinutes());
        });
        return events;
    }

    private static Event toOccurrence(Event ref, RecurringEvent rule, SimpleDate date) {
        Event occurrence = new Event(ref);
        occurrence.setDate(date);
        occurrence.setVirtual(true);
        // virtualDate keeps the series start, which is the reference event's date, while date
        // holds this occurrence's day.
        occurrence.setVirtualDate(ref.getDate());
        occurrence.setRecurringEvent(rule);
        return occurrence;
    }

    /** Dates after the series start (the stored event) within [start, last]. */
    static List<SimpleDate> expand(RecurringEvent rule, SimpleDate first, SimpleDate start, SimpleDate last) {
        List<SimpleDate> dates = new ArrayList<>();
        // A sequence of 0 or below is treated as 1.
        int n = Math.max(1, rule.getSequence());
        long firstDay = toDay(first), startDay = toDay(start), lastDay = toDay(last);

        // A kind outside these cases matches nothing and yields no dates.
        switch (rule.getKind()) {
            case 1:
            case 2:
            case 5: {
                long step = rule.getKind() == 2 ? 7L * n : n;
                // k is at least 1, so the series start itself never comes back as an occurrence.
                // Integer division puts the first candidate at or before start. For example, first
                // day 100, step 7 and start day 120 give k = 2, so candidate 114 is dropped and
                // 121 is the first date.
                long k = Math.max(1, (startDay - firstDay) / step);
                for (long day = firstDay + k * step; day <= lastDay; day += step) {
                    if (day >= startDay) dates.add(fromDay(day));
                }
                break;
            }
            case 6: {
                // weeks counted from the first day of the first date's week (Sunday or Monday, as set)
                long weekStart = firstDay - (dayOfWeek(firstDay) - WeekDayUtils.columnToWeekday(0) + 7) % 7;
                long step = 7L * n;
                // The loop starts one period before the one that holds start. The checks on each
                // day drop anything outside the range or not after the series start.
                long k = Math.max(0, (startDay - weekStart) / step - 1);
                for (long week = weekStart + k * step; week <= lastDay; week += step) {
                    for (long day = week; day < week + 7; day++) {
                        // Without chosen weekdays, the series repeats on the first date's weekday.
                        boolean on = rule.hasWeekDays() ? rule.hasWeekDay(dayOfWeek(day)) : dayOfWeek(day) == dayOfWeek(firstDay);
                        if (on && day > firstDay && day >= startDay && day <= lastDay) dates.add(fromDay(day));
                    }
                }
                break;
            }
            case 3:
            case 4:
            case 7: {
                int months = rule.getKind() == 4 ? 12 * n : n;
                for (int k = 1; ; k++) {
                    // Each date is computed from first rather than from the previous date, so
                    // clamping does not drift. A Jan 31 monthly series gives Feb 29 in 2024 and
                    // then Mar 31.
                    SimpleDate date = addMonths(first, k * months);
                    if (date.isAfter(last)) break;
                    if (!date.isBefore(start)) dates.add(date);
                }
                break;
            }
        }
        return dates;
    }

    private static GregorianCalendar utc(SimpleDate date) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields so the instant is exactly UTC midnight. Calendar months
        // are 0-based, hence the minus one.
        c.clear();
        c.set(date.getYear(), date.getMonth() - 1, date.getDay());
        return c;
    }

    private static long toDay(SimpleDate date) {
        return utc(date).getTimeInMillis() / DAY;
    }

    private static SimpleDate fromDay(long day) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(day * DAY);
        return new SimpleDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns 1 for Sunday through 7 for Saturday, the Calendar.DAY_OF_WEEK numbering. The second
     * modulo keeps negative days before 1970 in range: day -1 gives 4, a Wednesday.
     */
    private static int dayOfWeek(long day) {
        // day 0 (1970-01-01) was a Thursday (5)
        return (int) (((day + 4) % 7 + 7) % 7) + 1;
    }

    static SimpleDate addDays(SimpleDate date, int days) {
        return fromDay(toDay(date) + days);
    }

    /** Day of month clamped to the month's length (Jan 31 + 1 month = Feb 28/29). */
    static SimpleDate addMonths(SimpleDate date, int months) {
        GregorianCalendar c = utc(date);
        c.add(Calendar.MONTH, months);
        return new SimpleDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }
}
