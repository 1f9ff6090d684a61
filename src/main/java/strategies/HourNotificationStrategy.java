/*
 * Handles a due class-time reminder. It spends the alarm as EventNotificationStrategy does, then
 * looks up the class slot. In alarm mode it hands the slot to the ringing-alarm service. Otherwise
 * it posts a high-priority notification titled with the subject name, showing the start time and,
 * when set, the room.
 */
package strategies;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Sistema.Services.AlarmeHorarioFService;

import agenda.ScheduleActions;
import app.util.AlarmPreferences;
import app.util.AppActions;
import model.Alarm;
import model.ClassSlot;
import notification.ScheduleReminderChannelHelper;

/** A class-time reminder is due: a notification, or the ringing alarm in alarm mode. */
public class HourNotificationStrategy implements ActionStrategy {

    @Override
    public void execute(Context context, Intent intent) {
        Alarm alarm = EventNotificationStrategy.spendAlarm(context, intent);
        if (alarm == null) return;

        ClassSlot classSlot = ScheduleActions.findSchedule(context, alarm.getScheduleId());
        // A deleted slot, or one without a subject, produces nothing; the alarm is already spent.
        if (classSlot == null || classSlot.getSubject() == null) return;

        if ("MODO_ALERTA_ALARME".equals(alarm.getAlertMode())) {
            AlarmeHorarioFService.enqueueAlarm(context, alarm, classSlot);
            return;
        }
        ScheduleReminderChannelHelper.createChannel(context);
        // The slot code serves as both the notification ID and the PendingIntent request code,
        // keeping each slot's notification and tap action apart.
        int id = Integer.parseInt(classSlot.getCode());
        String text = classSlot.getStartTime().toClockString();
        // For example, "08:00 - B12" when a room is set, or only "08:00" otherwise.
        if (classSlot.getRoom() != null && !classSlot.getRoom().isEmpty()) text += " - " + classSlot.getRoom();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ScheduleReminderChannelHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notificacao_alarme)
                .setContentTitle(classSlot.getSubject().getName())
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class),
                        AppActions.getPendingIntentMutableFlags()));
        // Below API 26 there are no channels, so the sound goes on the builder. From API 26 onward
        // the channel's settings apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(AlarmPreferences.resolveRingtoneUri(context, "KEY_SOM_NOTIFICACAO_HORARIO"));
        }
        // The "HORARIO" tag separates these notifications from event notifications that may share
        // the same numeric ID.
        NotificationManagerCompat.from(context).notify("HORARIO", id, builder.build());
    }
}
