// Stand-in for Play Billing's BillingClient (com.android.billingclient.api). Play Billing is not
// available here: the connection always fails with BILLING_UNAVAILABLE (3), so no price is found
// and no purchase is ever delivered. The listeners are the app's own billing.* types.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import billing.AckListener;
import billing.AcknowledgeParams;
import billing.PurchaseQuery;
import billing.PurchasesListener;
import billing.SetupListener;

/**
 * Each listener here is called synchronously, before the method returns, whereas Play Billing
 * answers later on its own callback; the purchases listener given to the builder is ignored.
 */
public class BillingClient {
    private static final BillingResult UNAVAILABLE = new BillingResult(3, "Billing unavailable");

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, java.util.List<ProductDetails> list);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, java.util.List<Purchase> list);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setListener(PurchasesListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(SetupListener listener) {
        listener.onSetupFinished(UNAVAILABLE);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(UNAVAILABLE, new ArrayList<>());
    }

    public void queryPurchasesAsync(PurchaseQuery query, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(UNAVAILABLE, new ArrayList<>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return UNAVAILABLE;
    }

    public void acknowledgePurchase(AcknowledgeParams params, AckListener listener) {
        listener.onAcknowledged(UNAVAILABLE);
    }

    public void endConnection() {
    }
}
