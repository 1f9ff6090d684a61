/*
 * Builds the auto-cancelling reminder for an event: a tap opens MainActivity, and a Done action
 * broadcasts the event, packed into the intent's extras, to ActionReceiver. Both pending intents
 * use the request code from the event's tag hash, so each occurrence keeps its own Done intent.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Sistema.ActionReceiver.ActionReceiver;

import app.util.AlarmPreferences;
import app.util.AppActions;
import format.SubtitleFormatter;
import model.Alarm;
import model.Event;

/** Reminder of an event, with a button that marks it done. */
public class EventReminderNotification {

    private final Context context;
    private final Event event;

    public EventReminderNotification(Context context, Alarm alarm, Event event) {
        this.context = context;
        this.event = event;
    }

    public Notification build() {
        // Same tag-hash request code as the alarm notification for the same event.
        int requestCode = EventNotificationUtils.getTag(event).hashCode();
        int flags = AppActions.getPendingIntentMutableFlags();
        Intent done = ActionReceiver.createIntent(context, "com.exampledev.agendadoestudanteplus_STRATEGY_CONCLUI_EVENTO_PELA_NOTIFICATION");
        // The receiver gets the whole event through the extras, not only an id.
        done.putExtras(Event.toBundle(event, new Bundle()));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, EventReminderChannelHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notificacao_alarme)
                .setContentTitle(event.getTitle())
                .setContentText(SubtitleFormatter.formatSubtitle(context, event))
                .setSubText(event.getType().getSymbol())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, requestCode, new Intent(context, MainActivity.class), flags))
                .addAction(0, context.getString(R.string.concluir), PendingIntent.getBroadcast(context, requestCode, done, flags));
        // From API 26 the channel sets the sound and builder sound is ignored, so only older
        // versions use the ringtone preference.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(AlarmPreferences.resolveRingtoneUri(context, "KEY_SOM_NOTIFICACAO_EVENTO"));
        }
        return builder.build();
    }
}
