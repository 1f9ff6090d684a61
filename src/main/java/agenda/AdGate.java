/*
 * Gates both ads and the rate dialog on the same test: the remove-ads entitlement is not stored,
 * and the main screen's open count is at least 10.
 */
package agenda;

import android.content.Context;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;

public class AdGate {

    public static boolean canShowAds(Context context) {
        return meetsVisitThreshold(context);
    }

    public static boolean canShowRateDialog(Context context) {
        return meetsVisitThreshold(context);
    }

    private static boolean meetsVisitThreshold(Context context) {
        int openCount = MainActivity.getOpenCount(context);
        return !BillingManager.hasRemovedAds(context)
                && openCount >= 10;
    }
}
