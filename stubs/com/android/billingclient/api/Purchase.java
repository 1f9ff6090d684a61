// Stand-in for Play Billing's Purchase (com.android.billingclient.api); the billing stand-in never
// returns one.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private int purchaseState;
    private boolean acknowledged;
    private List<String> products;
    private String purchaseToken;

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
