/*
 * Builds the ringing notification for a class slot by reusing EventAlarmNotification.ringing. It
 * uses the schedule alarm channel, the slot's screen and stop action, the subject name as title
 * and the start time as text.
 */
package notification;

import android.app.Notification;
import android.content.Context;

import com.bratavio.agendadoestudanteplus.Activities.AlarmeHorarioActivity;

import model.Alarm;
import model.ClassSlot;

/** Notification of the ringing class-time alarm; its full-screen intent opens the alarm screen. */
public class ScheduleAlarmNotification {

    private final Context context;
    private final ClassSlot classSlot;

    public ScheduleAlarmNotification(Context context, Alarm alarm, ClassSlot classSlot) {
        this.context = context;
        this.classSlot = classSlot;
    }

    public Notification build() {
        // The slot code must be numeric: Integer.parseInt throws NumberFormatException otherwise,
        // and the parsed value is the request code.
        return EventAlarmNotification.ringing(context, ScheduleAlarmChannelHelper.CHANNEL_ID, Integer.parseInt(classSlot.getCode()),
                AlarmeHorarioActivity.createIntent(context, classSlot), "com.exampledev.agendadoestudanteplus_STRATEGY_PARAR_ALARME_HORARIO",
                classSlot.getSubject().getName(), classSlot.getStartTime().toClockString());
    }
}
