// Stand-in for Google Play Billing's client (com.android.billingclient:billing): answers unpaid.
// No purchases and no sku details unless a test adds them; every purchase flow is declined.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<SkuDetails> skuDetails = new ArrayList<>();
    private static boolean serviceAvailable = true;

    /**
     * The context is ignored; the library builds its client through
     * BillingClient.newBuilder(context), not a public constructor.
     */
    public BillingClient(Context context) {
    }

    /**
     * Returns a static flag at once, while the library's startConnection takes a listener and
     * reports setup asynchronously.
     */
    public boolean startConnection() {
        return serviceAvailable;
    }

    public List<Purchase> queryPurchases() {
        return new ArrayList<>(purchases);
    }

    public List<SkuDetails> querySkuDetails(List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : skuDetails) {
            if (skus.contains(d.a())) found.add(d);
        }
        return found;
    }

    public boolean launchBillingFlow(Activity activity, String sku) {
        return false;
    }

    public static void addTestPurchase(Purchase p) { purchases.add(p); }

    public static void addTestSkuDetails(SkuDetails d) { skuDetails.add(d); }

    public static void setServiceAvailable(boolean available) { serviceAvailable = available; }

    public static void resetTestState() {
        purchases.clear();
        skuDetails.clear();
        serviceAvailable = true;
    }
}
