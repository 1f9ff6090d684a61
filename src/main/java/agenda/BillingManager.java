/*
 * Wraps the Play Billing client for the single remove-ads product. Each query opens a connection
 * with startConnection and continues in its callback. Product details go to a ResultCallback.
 * Purchases, from restorePurchases or from the client's listener after a purchase flow, go to
 * onPurchasesUpdated, which acknowledges completed purchases, stores whether remove_ads is owned
 * and passes the owned ids to the set callback. Results reach callers on the activity's UI thread.
 * hasRemovedAds reads the same repository key, so AdGate sees the stored entitlement without any
 * client.
 */
package agenda;

import android.app.Activity;
import android.content.Context;

import billing.AckListener;
import billing.AcknowledgeParams;
import billing.PurchaseQuery;
import billing.PurchasesListener;
import billing.SetupListener;

import callbacks.ResultCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

import app.util.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager {

    /**
     * Index 0 is the remove-ads id, and it also serves as the repository key for the stored
     * entitlement.
     */
    private static final String[] productIds = {"remove_ads"};

    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * May stay null; in that case notifyPurchased skips delivery, though the entitlement is still
     * stored.
     */
    private Callback<Set<String>> purchasedSkusCallback;

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * builder receives it.
     */
    private final PurchasesListener purchasesListener = (responseInfo, purchases) -> onPurchasesUpdated(responseInfo, purchases);

    /**
     * Initialize new instance.
     * @param activity Activity used to build the billing client, store the entitlement and run callbacks on its UI thread.
     */
    public BillingManager(Activity activity) {
        this.activity = activity;

        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Set the listener to be notified when purchases are updated.
     * @param purchasesCallback The listener that will be notified when purchases are updated.
     */
    public void setCallback(Callback<Set<String>> purchasesCallback) {
        this.purchasedSkusCallback = purchasesCallback;
    }

    /**
     * Query the details for the defined Product objects.
     * @param onDetailsCallback The listener that will be notified when the product details are queried.
     */
    public void queryProductDetails(ResultCallback<List<ProductDetails>, String> onDetailsCallback) {
        // Builds one in-app product entry per id, then queries once a fresh connection is up. The
        // callback gets either the details list or an error message, never both.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("inapp")
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        startConnection((infoResult, error) ->
                queryProductDetailsResult(queryProductDetailsParams, onDetailsCallback, infoResult, error));
    }

    private void queryProductDetailsResult(QueryProductDetailsParams queryProductDetailsParams, ResultCallback<List<ProductDetails>, String> callback, BillingResult responseInfo, String error) {
        // A null result means the connection did not come up, and error then holds the debug
        // message or "ERRO".
        if (responseInfo != null) {
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (infoResult, productDetailsList) ->
                    deliverPurchasesAsync(callback, infoResult, productDetailsList));
        } else {
            runOnMain(() -> deliverError(callback, error));
        }
    }

    private void startConnection(ResultCallback<BillingResult, String> onConnectedCallback) {
        billingClient.startConnection(new SetupListener() {
            @Override
            public void onSetupFinished(BillingResult responseInfo) {
                // Response code 0 is the library's OK code; any other setup result is reported as
                // a null result with its debug message as the error.
                if (responseInfo.getResponseCode() == 0) {
                    onConnectedCallback.complete(responseInfo, null);
                } else {
                    onConnectedCallback.complete(null, responseInfo.getDebugMessage());
                }
            }

            @Override
            public void onDisconnected() {
                // A lost connection reports through the same callback with a null result.
                onConnectedCallback.complete(null, "ERRO");
            }
        });
    }

    private static void deliverError(ResultCallback<List<ProductDetails>, String> onDetailsCallback, String error) {
        onDetailsCallback.complete(null, error);
    }

    /** Query the in-app purchases and deliver them to the callback. */
    public void restorePurchases() {
        // If the connection fails, nothing is queried, and neither the entitlement nor the
        // callback is touched.
        startConnection(this::queryInAppPurchases);
    }

    private void queryInAppPurchases(BillingResult responseInfo, String message) {
        if (responseInfo != null) {
            billingClient.queryPurchasesAsync(PurchaseQuery.newBuilder()
                            .setType("inapp")
                            .build(),
                    this::onPurchasesUpdated);
        }
    }

    /**
     * A non-OK response or a null list leaves the set empty, so the entitlement is stored as
     * false. Example: one purchase in state 1 that lists remove_ads stores true and delivers
     * {remove_ads}; a purchase in any other state is left out.
     */
    private void onPurchasesUpdated(BillingResult responseInfo, List<Purchase> purchases) {
        Set<String> productsPurchased = new HashSet<>();
        if (responseInfo.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only completed purchases count; acknowledge them if still pending acknowledgement.
                if (purchase.getPurchaseState() == 1) {
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase);
                    }

                    List<String> productIdsList = purchase.getProducts();
                    if (productIdsList != null) for (String productId: productIdsList) {
                        productsPurchased.add(productId);
                    }
                }
            }
        }

        boolean hasRemoveAds = productsPurchased.contains(productIds[0]);
        storeEntitlement(productIds[0], hasRemoveAds);

        notifyPurchased(productsPurchased);
    }

    private static void deliverPurchaseList(BillingResult responseInfo, ResultCallback<List<ProductDetails>, String> callback, List<ProductDetails> productDetailsList) {
        if (responseInfo.getResponseCode() == 0) {
            callback.complete(productDetailsList, null);
        } else {
            callback.complete(null, responseInfo.getDebugMessage());
        }
    }

    /**
     * Delivery is posted through runOnMain, so callers receive it on the activity's UI thread.
     */
    private void deliverPurchasesAsync(ResultCallback<List<ProductDetails>, String> callback, BillingResult infoResult, List<ProductDetails> productDetailsList) {
        runOnMain(() -> deliverPurchaseList(infoResult, callback, productDetailsList));
    }

    private void notifyPurchased(Set<String> purchased) {
        if (purchasedSkusCallback != null) {
            runOnMain(() -> dispatchPurchased(purchased));
        }
    }

    private void dispatchPurchased(Set<String> purchased) {
        purchasedSkusCallback.onResult(purchased);
    }

    /**
     * runOnUiThread runs the action at once when already on the UI thread, and otherwise posts it.
     */
    private void runOnMain(Runnable action) {
        activity.runOnUiThread(action);
    }

    /**
     * Reads the stored flag with false as the default, so it reports no removal until a purchase
     * update has stored true.
     */
    public static boolean hasRemovedAds(Context context) {
        return ApplicationImpl.getInstance().getRepository()
                .getValue(context, productIds[0], false, Boolean.class);
    }

    /**
     * Start the purchase flow for a product.
     *
     * @param activity Activity to launch the purchase dialog.
     * @param productDetails Details about the product to buy.
     */
    public void launchPurchaseFlow(Activity activity, ProductDetails productDetails) {
        // The outcome arrives through purchasesListener rather than a return value, and ends in
        // onPurchasesUpdated.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Arrays.asList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());

        BillingFlowParams purchaseParams =
                BillingFlowParams.newBuilder()
                        .setIsOfferPersonalized(true)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

        billingClient.launchBillingFlow(activity, purchaseParams);
    }

    /**
     * The acknowledgement result is ignored. A purchase still unacknowledged is acknowledged again
     * the next time a query returns it.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgeParams acknowledgePurchaseParams =
                    AcknowledgeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AckListener() {
                @Override
                public void onAcknowledged(BillingResult responseInfo) {
                    // The result is not handled.
                }
            });
        }
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    /**
     * Example: counts 0, 6 and 12 trigger a purchase refresh, while 7 does not.
     */
    public void maybeRefresh(int visualizacoes) {
        if (visualizacoes % 6 == 0) {
            restorePurchases();
        }
    }

    /**
     * Writes under the product id with the activity as context, which is the same key
     * hasRemovedAds reads.
     */
    private void storeEntitlement(String productId, boolean entitled) {
        ApplicationImpl.getInstance().getRepository().setValue(activity, productId, entitled, Boolean.class);
    }
}
