// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api); the billing stand-in
// never returns one.
package com.android.billingclient.api;

public class ProductDetails {
    private String productId;
    private OneTimePurchaseOfferDetails offer;

    public static class OneTimePurchaseOfferDetails {
        private String formattedPrice;

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }
}
