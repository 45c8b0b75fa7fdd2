// Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing), under the short names the app calls.
package com.android.billingclient.api;

public class Purchase {
    private final String orderId, sku, purchaseToken;
    private final int state;

    /**
     * The library's Purchase is built from the purchase JSON and its signature.
     */
    public Purchase(String orderId, String sku, int state, String purchaseToken) {
        this.orderId = orderId;
        this.sku = sku;
        this.state = state;
        this.purchaseToken = purchaseToken;
    }

    public String a() { return orderId; }

    public int c() { return state; }

    public String d() { return purchaseToken; }

    public String f() { return sku; }

    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
