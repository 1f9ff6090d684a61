package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.bratavio.agendadoestudanteplus.Activities.AlarmeHorarioActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Sistema.ActionReceiver.ActionReceiver;

import app.util.AppActions;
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
        int requestCode = Integer.parseInt(classSlot.getCode());
        int flags = AppActions.getPendingIntentMutableFlags();
        PendingIntent screen = PendingIntent.getActivity(context, requestCode, AlarmeHorarioActivity.createIntent(context, classSlot), flags);
        PendingIntent stop = PendingIntent.getBroadcast(context, requestCode,
                ActionReceiver.createIntent(context, "com.exampledev.agendadoestudanteplus_STRATEGY_PARAR_ALARME_HORARIO"), flags);

        return new NotificationCompat.Builder(context, ScheduleAlarmChannelHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notificacao_alarme)
                .setContentTitle(classSlot.getSubject().getName())
                .setContentText(classSlot.getStartTime().toClockString())
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(screen)
                .setFullScreenIntent(screen, true)
                .addAction(0, context.getString(R.string.parar), stop)
                .build();
    }
}
