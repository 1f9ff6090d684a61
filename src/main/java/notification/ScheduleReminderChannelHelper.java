/*
 * Supplies the channel for class-time reminders through EventNotificationUtils at high importance.
 * createChannel only calls getChannel, which creates the channel when it is missing.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.bratavio.agendadoestudanteplus.R;

/** Channel of the class-time reminders (notification mode). */
public class ScheduleReminderChannelHelper {

    /**
     * HourNotificationStrategy posts with this ID after calling createChannel, so the channel
     * exists before notify.
     */
    public static final String CHANNEL_ID = "NOTIFICACOES_HORARIOS_CHANNEL_ID";

    public static void createChannel(Context context) {
        getChannel(context);
    }

    /** Created when missing; null below API 26. */
    public static NotificationChannel getChannel(Context context) {
        return EventNotificationUtils.getOrCreateChannel(context, CHANNEL_ID, R.string.canal_lembretes_horarios, NotificationManager.IMPORTANCE_HIGH, false);
    }
}
