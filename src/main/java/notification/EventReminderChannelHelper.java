/*
 * Creates or returns the high-importance event reminder channel. Unlike the alarm channels it is
 * not created silent, so reminders keep the channel's sound and vibration.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.bratavio.agendadoestudanteplus.R;

/** Channel of the event reminders (notification mode). */
public class EventReminderChannelHelper {

    public static final String CHANNEL_ID = "NOTIFICACOES_EVENTOS_CHANNEL_ID";

    public static void createChannel(Context context) {
        getChannel(context);
    }

    /** Created when missing; null below API 26. */
    public static NotificationChannel getChannel(Context context) {
        // The final false means not silent.
        return EventNotificationUtils.getOrCreateChannel(context, CHANNEL_ID, R.string.canal_lembretes_eventos, NotificationManager.IMPORTANCE_HIGH, false);
    }
}
