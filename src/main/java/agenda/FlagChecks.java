/*
 * Thin helpers: two ask FlagStore about a flag mask or the active state, and one tests whether an
 * overdue count is positive.
 */
package agenda;

import android.content.Context;

import flags.FlagStore;

public class FlagChecks {

    public static boolean hasSettingsAlert(Context context, int flags) {
        return new FlagStore(context).isSet(flags);
    }

    public static boolean isActive(Context context) {
        return new FlagStore(context).isActive();
    }

    public static boolean hasOverdueEvents(int value) {
        return value > 0;
    }
}
