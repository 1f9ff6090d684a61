/*
 * Shared notification helpers: tags that tell event occurrences apart, cancelling by tag and id,
 * the not-completed check, and the lazy channel creation used by the channel helpers.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import model.Event;

public class EventNotificationUtils {

    /** Occurrences of a repeating event share its code, so their date tells them apart. */
    public static String getTag(Event event) {
        // A virtual occurrence with code 12 gets "12_" followed by its ISO date; a stored event
        // keeps plain "12".
        return event.isVirtual() ? event.getCode() + "_" + event.getDate().formatIso() : event.getCode();
    }

    /**
     * Both the tag and the id must match the ones used when posting.
     */
    public static void cancel(Context context, int id, String tag) {
        NotificationManagerCompat.from(context).cancel(tag, id);
    }

    public static boolean shouldNotify(Event event) {
        return event != null && !event.isCompleted();
    }

    public static void createChannel(Context context) {
        EventReminderChannelHelper.createChannel(context);
    }

    static NotificationChannel getOrCreateChannel(Context context, String id, int name, int importance, boolean silent) {
        // Channels exist only from API 26, so callers get null below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // An existing channel is returned as it is; the name, importance and silence passed here
        // apply only when the channel is first created.
        NotificationChannel channel = manager.getNotificationChannel(id);
        if (channel == null) {
            channel = new NotificationChannel(id, context.getString(name), importance);
            // Silent channels have no sound or vibration of their own.
            if (silent) {
                channel.setSound(null, null);
                channel.enableVibration(false);
            }
            manager.createNotificationChannel(channel);
        }
        return channel;
    }
}
