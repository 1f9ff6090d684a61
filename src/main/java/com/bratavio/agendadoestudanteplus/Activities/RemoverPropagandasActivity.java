/*
 * Offers the one-time remove_ads product and lets the user buy it. onStart asks the long-lived
 * billingManager to restore purchases, and loadProducts uses a separate short-lived BillingManager
 * to fetch product details, show the price and close that connection. Tapping the button queries
 * details again on the long-lived manager and launches the purchase flow for remove_ads. When the
 * purchase callback reports remove_ads, the screen sets RESULT_OK and shows a support dialog whose
 * dismissal finishes the activity; the long-lived connection is closed in onDestroy.
 */
package com.bratavio.agendadoestudanteplus.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.ProductDetails;
import com.bratavio.agendadoestudanteplus.R;

import listeners.ClickListener;
import app.util.UiUtils;

import java.util.List;
import java.util.Set;

import agenda.BillingManager;

import ui.settings.alarm.SupportDialog;

public class RemoverPropagandasActivity extends AppCompatActivity {

    private TextView priceTextView;
    private View rootLayout;
    /**
     * Lives from onCreate to onDestroy and owns the purchase callback; loadProducts uses its own
     * local instance instead.
     */
    private BillingManager billingManager;

    private void startPurchase() {
        billingManager.queryProductDetails((productDetailsList, billingResult) -> {
            launchBillingFlow(productDetailsList, billingResult);
        });
    }

    /**
     * The local manager shadows the field; the loading overlay stays up until showPrice hides it.
     */
    private void loadProducts() {
        try {
            setLoading(true);
            BillingManager billingManager = new BillingManager(this);

            billingManager.queryProductDetails((productDetailsList, billingResult) -> {
                showPrice(billingManager, productDetailsList, billingResult);
            });
        } catch (Exception e) {
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void showSupportDialog() {
        SupportDialog dialog = SupportDialog.create(this);
        // Dismissing the dialog finishes the activity, which returns to MainActivity with the
        // result already set.
        dialog.setDismissListener((obj) -> {
            onDialogDismissed(obj);
        });
    }

    /**
     * Only a product whose id is remove_ads starts the purchase flow; a null list shows an
     * unavailable-service snackbar.
     */
    private void launchBillingFlow(List<ProductDetails> productDetailsList, String sku) {
        if(productDetailsList != null) {
            for(ProductDetails productDetails : productDetailsList) {
                if("remove_ads".equals(productDetails.getProductId()))
                    billingManager.launchPurchaseFlow(this, productDetails);
            }
        } else {
            String msg = getString(R.string.servico_indisponivel_no_momento);
            UiUtils.makeSnackbar(rootLayout, msg, 0).show();
        }
    }

    private void showPrice(BillingManager billingManager, List<ProductDetails> skuDetails, String sku) {
        // The short-lived manager from loadProducts is closed first, since it is used for this
        // single query.
        billingManager.endConnection();

        setLoading(false);

        if(skuDetails != null) {
            for(ProductDetails skuDetail : skuDetails) {
                // The price container is shown only if remove_ads is in the list, with text built
                // as the one-time-payment message, a space, the formatted price and a period.
                if("remove_ads".equals(skuDetail.getProductId())) {
                    String price = skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    price = getString(R.string.msg_preco_pagamento_unico) + " " + price + ".";
                    priceTextView.setText(price);
                    rootLayout.findViewById(R.id.containerTvPreco).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onDialogDismissed(final Object dismissObj) {
        finish();
    }

    private void onRemoveAdsPurchased(Set<String> productIds) {
        // Other product ids are ignored; only remove_ads triggers the result and the dialog.
        if(productIds.contains("remove_ads")) {
            setResult(Activity.RESULT_OK);
            showSupportDialog();
        }
    }

    private void setLoading(boolean val) {
        if(val)
            rootLayout.findViewById(R.id.containerLoading).setVisibility(View.VISIBLE);
        else
            rootLayout.findViewById(R.id.containerLoading).setVisibility(View.GONE);
    }

    private void disconnectBilling() {
        billingManager.restorePurchases();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation comes from remover_propagandas_close_out, and 0 means no enter
        // animation for the returning screen.
        overridePendingTransition(0, R.anim.remover_propagandas_close_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remover_propagandas);
        rootLayout = findViewById(R.id.layout);

        setupToolbar();
        // Set before any purchase, so MainActivity rechecks the button whenever this screen closes
        // normally.
        setResult(Activity.RESULT_OK);

        priceTextView = (TextView)findViewById(R.id.tvPreco);

        billingManager = new BillingManager(this);
        billingManager.setCallback((purchases) -> {
            onRemoveAdsPurchased(purchases);
        });

        UiUtils.tintProgressBar(this, (ProgressBar)rootLayout.findViewById(R.id.progressBar));

        // Icons and button are tinted with the primary color cached in MainActivity.
        int themeColor = MainActivity.getThemeColors(this).getPrimaryColor();

        ImageView imv1 = (ImageView) rootLayout.findViewById(R.id.imvMsg1);
        ImageView imv2 = (ImageView) rootLayout.findViewById(R.id.imvMsg2);

        UiUtils.tintDrawable(imv1.getDrawable(), themeColor);
        UiUtils.tintDrawable(imv2.getDrawable(), themeColor);


        View btContribuir = rootLayout.findViewById(R.id.btContribuir);
        UiUtils.tintDrawable(btContribuir.getBackground(), themeColor);
        btContribuir.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startPurchase();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager.endConnection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restoring runs on the long-lived manager before the price query starts on the separate
        // one.
        disconnectBilling();
        loadProducts();
    }
}
