package billing;

import com.android.billingclient.api.BillingResult;

/** Outcome of a billing-client connection. */
public interface SetupListener {
    void onSetupFinished(BillingResult result);

    void onDisconnected();
}
