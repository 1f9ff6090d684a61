/*
 * Runs at each day turn. It first re-arms the day-turn alarm for the next turn, then schedules the
 * class-time, virtual-event and event reminders. Widgets are refreshed last, so they show the
 * rescheduled state.
 */
package strategies;

import android.content.Context;
import android.content.Intent;

import agenda.AlarmScheduler;
import agenda.EventActions;
import agenda.HourNotificationScheduler;
import agenda.NotificationScheduler;
import agenda.RecurringAlarmSync;
import agenda.ScheduleActions;

/** New day or clock changed: arms the day's reminders and the next day turn. */
public class DayTurnStrategy implements ActionStrategy {

    @Override
    public void execute(Context context, Intent intent) {
        AlarmScheduler.setDayTurnAlarmEnabled(context, true);
        HourNotificationScheduler.triggerHourNotifications(context, 2);
        RecurringAlarmSync.scheduleVirtualAlarms(context);
        NotificationScheduler.scheduleNotificationsNow(context);
        EventActions.refreshWidgets(context);
        ScheduleActions.refreshWidgets(context);
    }
}
