package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Called with the result of acknowledging a purchase.
 */
public interface AckListener {
    void onAcknowledged(BillingResult result);
}
