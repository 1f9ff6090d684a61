package flags;

import android.content.Context;

import agenda.AppPreferences;

import app.util.AppActions;

/**
 * The drawer's settings marker: on while the notification settings alert is still pending and the
 * app is not exempt from battery optimizations.
 */
public class FlagStore {
    private final Context context;

    public FlagStore(Context context) {
        this.context = context;
    }

    public boolean isSet(int openCount) {
        return isActive();
    }

    public boolean isActive() {
        return AppPreferences.isNotificationConfigAlertShown()
                && !AppActions.isIgnoringBatteryOptimizations(context);
    }
}
