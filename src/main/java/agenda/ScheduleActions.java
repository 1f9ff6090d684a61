/*
 * Static entry points for class-schedule rows: each data call opens its own ScheduleDao and does
 * one read or write. Save and delete always end by refreshing the note widgets, and insert does so
 * unless the caller opts out. Deletion first clears the row's hour notifications through
 * HourNotificationScheduler and AlarmScheduler. Listing picks rows by weekday and by the
 * alternating-week type that AlternatingWeeks gives for a date.
 */
package agenda;

import android.content.Context;

import app.database.ScheduleDao;

import model.Alarm;
import model.ClassSlot;

import app.util.AlternatingWeeks;
import app.util.CalendarDate;

import widget.WidgetUpdater;

import java.util.List;

public class ScheduleActions {

    public static void saveSchedule(Context context, ClassSlot classSlot) {
        ScheduleDao scheduleDao = new ScheduleDao(context);
        scheduleDao.update(classSlot);

        refreshWidgets(context);
    }

    /**
     * Hour notifications are cancelled and deleted before the schedule row, while its id still
     * finds them.
     */
    public static void deleteSchedule(Context context, String scheduleId) {
        List<Alarm> notifications = HourNotificationScheduler.findHourNotifications(context, scheduleId);
        // The alarms are cancelled while their records still exist, so nothing stays armed for a
        // deleted schedule.
        AlarmScheduler.removeAlarms(context, notifications);

        ScheduleDao scheduleDao = new ScheduleDao(context);
        scheduleDao.delete(scheduleId);

        refreshWidgets(context);
    }

    public static ClassSlot findSchedule(Context context, String scheduleId) {
        ScheduleDao scheduleDao = new ScheduleDao(context);
        return scheduleDao.getById(scheduleId);
    }

    /**
     * The week type comes from the date, so the same weekday can return different rows in
     * alternating weeks.
     */
    public static List<ClassSlot> listSchedules(Context context, int dayOfWeek, CalendarDate date) {
        ScheduleDao scheduleDao = new ScheduleDao(context);
        return scheduleDao.getByDayAndWeek(dayOfWeek, AlternatingWeeks.getWeekType(context, date));
    }

    /**
     * Every schedule write in this class makes its widget refresh through this method, and only
     * the note widgets are updated.
     */
    public static void refreshWidgets(Context context) {
        WidgetUpdater.updateNoteWidgets(context);
    }

    public static long insertSchedule(Context context, ClassSlot classSlot) {
        return insertScheduleWithOptions(context, classSlot, true);
    }

    /**
     * Import passes false and refreshes widgets once at the end. insertSchedule always refreshes.
     */
    public static long insertScheduleWithOptions(Context context, ClassSlot classSlot, boolean updateWidget) {
        ScheduleDao scheduleDao = new ScheduleDao(context);
        long id = scheduleDao.insert(classSlot);

        // The refresh runs after the insert, so the widgets can read the new row.
        if (updateWidget) {
            refreshWidgets(context);
        }

        return id;
    }

}
