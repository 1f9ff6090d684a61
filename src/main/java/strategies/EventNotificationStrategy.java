/*
 * Handles a due event reminder. The alarm is stored as spent first, then its event or occurrence
 * is loaded. Depending on the alarm's alert mode, the event goes to the ringing-alarm service or
 * is posted as a notification.
 */
package strategies;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.bratavio.agendadoestudanteplus.Sistema.Services.AlarmeEventoFService;

import agenda.AlarmScheduler;
import model.Alarm;
import model.Event;
import notification.EventNotificationUtils;
import notification.EventReminderNotification;
import query.EventQuery;

/** An event reminder is due: a notification, or the ringing alarm in alarm mode. */
public class EventNotificationStrategy implements ActionStrategy {

    @Override
    public void execute(Context context, Intent intent) {
        Alarm alarm = spendAlarm(context, intent);
        if (alarm == null) return;

        Event event;
        try {
            event = EventQuery.getEvent(context, alarm.getEventId(), alarm.getReference());
        } catch (Exception e) {
            // Any failure loading the event ends the work silently, and the alarm stays spent.
            return;
        }
        if (!EventNotificationUtils.shouldNotify(event)) return;

        if ("MODO_ALERTA_ALARME".equals(alarm.getAlertMode())) {
            AlarmeEventoFService.enqueueAlarm(context, alarm, event);
        } else {
            EventNotificationUtils.createChannel(context);
            // Tag and code together identify the notification, the same pair ConcludeEventStrategy
            // cancels.
            NotificationManagerCompat.from(context).notify(EventNotificationUtils.getTag(event),
                    Integer.parseInt(event.getCode()), new EventReminderNotification(context, alarm, event).build());
        }
    }

    /** The broadcast's alarm, stored as spent so that a re-arm does not fire it again; null when gone. */
    static Alarm spendAlarm(Context context, Intent intent) {
        Alarm alarm = AlarmScheduler.findAlarm(context, intent.getStringExtra("_id"));
        if (alarm != null) {
            alarm.setActive(false);
            AlarmScheduler.updateAlarm(context, alarm);
        }
        return alarm;
    }
}
