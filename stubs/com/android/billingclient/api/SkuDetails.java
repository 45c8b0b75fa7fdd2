// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient:billing), under the short names the app calls.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, price, productId, title;

    public SkuDetails(String sku, String price, String productId, String title) {
        this.sku = sku;
        this.price = price;
        this.productId = productId;
        this.title = title;
    }

    public String a() { return sku; }

    public String b() { return price; }

    public String c() { return productId; }

    public String d() { return title; }
}
