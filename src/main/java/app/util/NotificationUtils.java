/*
 * Reports whether the user has switched off the app's notifications as a whole, or one of the two
 * event channels, and opens the system settings screens where they can be turned back on. The
 * channel checks read the channels through EventAlarmChannelHelper and EventReminderChannelHelper.
 * Those checks return false below Android O, which has no channels.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import notification.EventAlarmChannelHelper;
import notification.EventReminderChannelHelper;

public class NotificationUtils {

    public static boolean areNotificationsDisabled(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** The event alarm's channel is switched off. */
    public static boolean isDefaultChannelBlocked(Context context) {
        // The SDK check comes first, so getChannel and getImportance are never reached on versions
        // without channels.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && EventAlarmChannelHelper.getChannel(context).getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    /** The event reminder's channel is switched off. */
    public static boolean isAlertChannelBlocked(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && EventReminderChannelHelper.getChannel(context).getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    public static boolean isChannelLowImportance(NotificationChannel channel) {
        // Any importance below IMPORTANCE_DEFAULT counts as low, IMPORTANCE_NONE included.
        return channel.getImportance() < NotificationManager.IMPORTANCE_DEFAULT;
    }

    public static void openAppNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Without the package extra the settings screen cannot tell which app to show.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Needs both the package and the channel id to open one channel's page; this action exists
     * only from Android O.
     */
    public static void openChannelSettings(Context context, String channelId) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }
}
