/*
 * Treats the app as premium exactly when BillingManager reports the remove-ads purchase, and
 * starts RemoverPropagandasActivity as the purchase screen. The no-argument check uses the
 * ApplicationImpl singleton, so it works where no context is at hand. showPremiumOffer and
 * getTaskLabel only forward to showPremiumScreen and getAppName.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.RemoverPropagandasActivity;

import agenda.BillingManager;

/** Premium = the remove-ads purchase that BillingManager stores. */
public class PremiumManager {

    public static boolean isPremium() {
        return isPremium(ApplicationImpl.getInstance());
    }

    public static boolean isPremium(Context context) {
        return BillingManager.hasRemovedAds(context);
    }

    /** Opens the remove-ads purchase screen. */
    public static void showPremiumScreen(Context context) {
        Intent intent = new Intent(context, RemoverPropagandasActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context,
        // such as the application or a service.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showPremiumOffer(Context context) {
        showPremiumScreen(context);
    }

    /** The label shown for the app's tasks in the recent-apps list. */
    public static String getAppName(Context context) {
        // The application label as the package manager resolves it.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getTaskLabel(Context context) {
        return getAppName(context);
    }
}
