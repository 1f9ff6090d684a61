package agenda;

import android.content.Context;

import app.database.ScheduleDao;

import model.Alarm;
import model.ClassSlot;

import app.util.AlternatingWeekAlarm;
import app.util.CalendarDate;

import widget.WidgetUpdater;

import java.util.List;

public class TaskActions {

    public static void saveTask(Context context, ClassSlot classSlot) {
        ScheduleDao scheduleDao = new ScheduleDao(context);
        scheduleDao.update(classSlot);

        refreshTaskWidgets(context);
    }

    /**
     * Hour notifications are cancelled and deleted before the task row, while the task id still
     * finds them.
     */
    public static void deleteTask(Context context, String taskId) {
        List<Alarm> notifications = HourNotificationScheduler.findHourNotifications(context, taskId);
        AlarmScheduler.removeAlarms(context, notifications);

        ScheduleDao scheduleDao = new ScheduleDao(context);
        scheduleDao.delete(taskId);

        refreshTaskWidgets(context);
    }

    public static ClassSlot findTask(Context context, String taskId) {
        ScheduleDao scheduleDao = new ScheduleDao(context);
        return scheduleDao.getById(taskId);
    }

    public static List<ClassSlot> listTasks(Context context, int dayOfWeek, CalendarDate date) {
        ScheduleDao scheduleDao = new ScheduleDao(context);
        // The week state for the given date decides which alternating-week slots are returned.
        return scheduleDao.getByDayAndWeek(dayOfWeek, AlternatingWeekAlarm.getWeekAlarmState(context, date));
    }

    public static void refreshTaskWidgets(Context context) {
        WidgetUpdater.updateNoteWidgets(context);
    }

    public static long insertTask(Context context, ClassSlot classSlot) {
        return insertTaskWithOptions(context, classSlot, true);
    }

    /**
     * Import passes false and refreshes widgets once at the end. insertTask always refreshes.
     */
    public static long insertTaskWithOptions(Context context, ClassSlot classSlot, boolean updateWidget) {
        ScheduleDao scheduleDao = new ScheduleDao(context);
        long id = scheduleDao.insert(classSlot);

        if (updateWidget) {
            refreshTaskWidgets(context);
        }

        return id;
    }

}
