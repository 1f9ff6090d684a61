/*
 * Wraps a mutable Calendar and adds conversions to and from SimpleDate plus week arithmetic that
 * follows the repository's week-start setting. Setters and add methods change this object in
 * place, and the add methods return it for chaining. The move methods are built from addDays and
 * setTime. compareTo looks only at the calendar day, through SimpleDate sort keys, while
 * compareDateTime compares exact instants.
 */
package app.util;

import java.util.Calendar;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

import model.SimpleDate;

/**
 * Date and time over java.util.Calendar. Months are 0-based, as in Calendar; SimpleDate months
 * are 1-based. Weeks start on Sunday or Monday as the repository setting says.
 */
public class CalendarDate implements Comparable<CalendarDate> {
    private Calendar calendar;

    /** Now. */
    public CalendarDate() {
        initCalendar();
    }

    public CalendarDate(long millis) {
        initCalendar();
        setTimeMillis(millis);
    }

    /** The given day at 00:00. */
    public CalendarDate(SimpleDate date) {
        initCalendar();
        // The time is cleared first, and setting year, month and day does not touch it afterwards,
        // so the result is midnight of that day.
        setTime(0, 0, 0, 0);
        setDateFromValue(date);
    }

    /** Resets to now. */
    public void initCalendar() {
        calendar = Calendar.getInstance();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public void setTimeMillis(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public SimpleDate toDateValue() {
        return new SimpleDate(getYear(), getMonth() + 1, getDayOfMonth());
    }

    public void setDateFromValue(SimpleDate date) {
        // Calendar is lenient by default, so a day past the end of the month rolls into the next
        // month.
        setDate(date.getYear(), date.getMonth() - 1, date.getDay());
    }

    public void setDate(int year, int month, int day) {
        calendar.set(year, month, day);
    }

    public void setTime(int hour, int minute, int second, int millis) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** Calendar.SUNDAY (1) .. Calendar.SATURDAY (7). */
    public int getDayOfWeek() {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getWeekOfYear() {
        // The week start is applied before reading, because WEEK_OF_YEAR numbering depends on it
        // and the stored setting can change between calls.
        calendar.setFirstDayOfWeek(firstDayOfWeek());
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public void setYear(int year) {
        calendar.set(Calendar.YEAR, year);
    }

    public void setMonth(int month) {
        calendar.set(Calendar.MONTH, month);
    }

    public void setDay(int day) {
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    public void setHour(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    public void setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
    }

    public CalendarDate addDays(int days) {
        // add carries into month and year, so January 31 plus one day gives February 1.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return this;
    }

    public CalendarDate addYears(int years) {
        calendar.add(Calendar.YEAR, years);
        return this;
    }

    public CalendarDate addMinutes(int minutes) {
        calendar.add(Calendar.MINUTE, minutes);
        return this;
    }

    /** Next day; month and year follow. */
    public void rollDayUp() {
        addDays(1);
    }

    /** First day of this week at 00:00. */
    public void moveToStartOfWeek() {
        // Gives the number of days to go back. Wednesday (4) with Monday (2) as the first day
        // gives (4-2+7)%7 = 2, and Sunday (1) with Monday first gives 6; adding 7 keeps the value
        // non-negative.
        int back = (getDayOfWeek() - firstDayOfWeek() + 7) % 7;
        addDays(-back);
        // The time is cleared after the move, so the result is midnight of the first day.
        setTime(0, 0, 0, 0);
    }

    public void moveToNextWeek() {
        addDays(7);
    }

    public void moveToPreviousWeek() {
        addDays(-7);
    }

    /** The given weekday (Calendar.SUNDAY..SATURDAY) of this week, at 00:00. */
    public void moveToWeekday(int dayOfWeek) {
        moveToStartOfWeek();
        // Gives the offset from the first day. Sunday (1) with Monday first gives (1-2+7)%7 = 6,
        // the last day of the week.
        addDays((dayOfWeek - firstDayOfWeek() + 7) % 7);
    }

    /** Compares days only: negative, 0 or positive. */
    @Override
    public int compareTo(CalendarDate other) {
        // Both sides become day sort keys, so two times on the same day compare as 0.
        return Integer.compare(toDateValue().toSortKey(), other.toDateValue().toSortKey());
    }

    public int compareDateTime(CalendarDate other) {
        return Long.compare(getTimeInMillis(), other.getTimeInMillis());
    }

    private static int firstDayOfWeek() {
        ApplicationImpl app = ApplicationImpl.getInstance();
        // Read on every call, so a change of the setting affects the next week computation.
        return app.getRepository().startsWeekOnMonday(app) ? Calendar.MONDAY : Calendar.SUNDAY;
    }
}
