package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.bratavio.agendadoestudanteplus.R;

/** Channel of the daily notification of tomorrow's events. */
public class TomorrowEventsChannelHelper {

    public static final String CHANNEL_ID = "EVENTOS_AMANHA_CHANNEL_ID";

    public static void createChannel(Context context) {
        getChannel(context);
    }

    /** Created when missing; null below API 26. */
    public static NotificationChannel getChannel(Context context) {
        return EventNotificationUtils.getOrCreateChannel(context, CHANNEL_ID, R.string.canal_eventos_amanha, NotificationManager.IMPORTANCE_DEFAULT, false);
    }
}
