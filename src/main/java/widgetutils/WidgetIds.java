/*
 * Reads the widget id from intent extras and asks the launcher to pin a new widget of a given
 * provider, doing nothing where pinning is unavailable.
 */
package widgetutils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

/**
 * Widget id from intent extras, and pinning a new widget of a provider.
 */
public class WidgetIds {

    public static int getWidgetId(Bundle extras) {
        // Null extras and a missing key both give INVALID_APPWIDGET_ID.
        return extras == null ? AppWidgetManager.INVALID_APPWIDGET_ID
                : extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public static void pinWidget(Context context, Class<?> provider, Bundle extras, PendingIntent callback) {
        // requestPinAppWidget exists only from API 26, so older devices return without effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);
        if (manager != null && manager.isRequestPinAppWidgetSupported()) {
            manager.requestPinAppWidget(new ComponentName(context, provider), extras, callback);
        }
    }
}
