/*
 * Builds the ongoing notification for a ringing event alarm. The static ringing helper holds the
 * shared shape: alarm category, maximum priority, a full-screen intent and a Stop action sent as a
 * broadcast. ScheduleAlarmNotification reuses ringing with its own channel, request code and
 * screen.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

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
        // The tag's hash is the request code; occurrences of a repeating event get different tags
        // and so separate pending intents.
        return ringing(context, EventAlarmChannelHelper.CHANNEL_ID, EventNotificationUtils.getTag(event).hashCode(),
                AlarmeEventoActivity.createIntent(context, event), "com.exampledev.agendadoestudanteplus_STRATEGY_PARAR_ALARME_EVENTO",
                event.getTitle(), SubtitleFormatter.formatSubtitle(context, event));
    }

    /** A ringing alarm: opens its screen (also over the lock screen) and has a stop button. */
    static Notification ringing(Context context, String channelId, int requestCode, Intent screenIntent, String stopAction,
                                String title, String text) {
        int flags = AppActions.getPendingIntentMutableFlags();
        // One PendingIntent serves as both content and full-screen intent, so a tap and the
        // full-screen launch open the same alarm screen.
        PendingIntent screen = PendingIntent.getActivity(context, requestCode, screenIntent, flags);
        PendingIntent stop = PendingIntent.getBroadcast(context, requestCode, ActionReceiver.createIntent(context, stopAction), flags);

        // Ongoing, so the user cannot swipe it away; it stays until code cancels it.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notificacao_alarme)
                .setContentTitle(title)
                .setContentText(text)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(screen)
                .setFullScreenIntent(screen, true)
                .addAction(0, context.getString(R.string.parar), stop)
                .build();
    }
}
