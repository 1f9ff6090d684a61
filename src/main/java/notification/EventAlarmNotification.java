package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.bratavio.agendadoestudanteplus.Activities.AlarmeEventoActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Sistema.ActionReceiver.ActionReceiver;

import app.util.AppActions;
import format.SubtitleFormatter;
import model.Alarm;
import model.Event;

/** Notification of the ringing event alarm; its full-screen intent opens the alarm screen. */
public class EventAlarmNotification {

    private final Context context;
    private final Event event;

    public EventAlarmNotification(Context context, Alarm alarm, Event event) {
        this.context = context;
        this.event = event;
    }

    public Notification build() {
        int requestCode = EventNotificationUtils.getTag(event).hashCode();
        int flags = AppActions.getPendingIntentMutableFlags();
        PendingIntent screen = PendingIntent.getActivity(context, requestCode, AlarmeEventoActivity.createIntent(context, event), flags);
        PendingIntent stop = PendingIntent.getBroadcast(context, requestCode,
                ActionReceiver.createIntent(context, "com.exampledev.agendadoestudanteplus_STRATEGY_PARAR_ALARME_EVENTO"), flags);

        return new NotificationCompat.Builder(context, EventAlarmChannelHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notificacao_alarme)
                .setContentTitle(event.getTitle())
                .setContentText(SubtitleFormatter.formatSubtitle(context, event))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(screen)
                .setFullScreenIntent(screen, true)
                .addAction(0, context.getString(R.string.parar), stop)
                .build();
    }
}
