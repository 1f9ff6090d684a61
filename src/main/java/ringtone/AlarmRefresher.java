package ringtone;

import android.content.Context;

import agenda.AlarmScheduler;
import agenda.HourNotificationScheduler;
import agenda.NotificationScheduler;
import agenda.RecurringAlarmSync;
import app.alarm.ReminderScheduler;

/**
 * Arms again every pending reminder and the two daily alarms (after a reboot or a restore).
 */
public class AlarmRefresher {

    public void refresh(Context context) {
        NotificationScheduler.scheduleNotificationsLater(context);
        RecurringAlarmSync.scheduleVirtualAlarms(context);
        HourNotificationScheduler.triggerHourNotifications(context, 3);
        AlarmScheduler.setDayTurnAlarmEnabled(context, true);
        ReminderScheduler.setEnabled(context, true);
    }
}
