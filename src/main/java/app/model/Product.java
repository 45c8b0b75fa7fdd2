/*
 * Abstract base for anything sold in the store. It holds the product id, category, store listing
 * details and purchase record, alongside lists of related products, collections, bundles and
 * extras. Subclasses supply the name and the piece list. Ownership is read from the attached
 * purchase, while a separate purchased flag is set when a purchase is attached or through
 * setPurchased.
 */
package app.model;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public abstract class Product {
    protected String productId;
    private String category;
    private boolean purchased = false;
    protected SkuDetails skuDetails;
    protected Purchase purchase;
    private List relatedProducts = new ArrayList();
    private List collections = new ArrayList();
    private List bundles = new ArrayList();
    private List extras = new ArrayList();

    public Product() {}

    public abstract String getName();

    /**
     * Deduplicates by product id, so bundles already in the list need non-null ids for the equals
     * call.
     */
    public void addBundle(Bundle2 item) {

        for (Product product : (List<Product>)bundles) {
            if (product.getProductId().equals(item.getProductId())) {
                return;
            }
        }

        bundles.add(item);
    }

    /**
     * Collections are deduplicated by name instead of product id.
     */
    public void addCollection(ProductCollection item) {

        for (ProductCollection productCollection : (List<ProductCollection>)collections) {
            if (productCollection.getName().equals(item.getName())) {
                return;
            }
        }

        collections.add(item);
    }

    /**
     * Attaching a non-null purchase sets purchased to true. Passing null clears the purchase but
     * leaves the flag as it was.
     */
    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
        if (this.purchase != null) {
            this.purchased = true;
        }
    }


    public String getProductId() {
        return productId;
    }

    public List getRelatedProducts() {
        return relatedProducts;
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * True only when a purchase is attached and its c() value equals PurchaseState.PURCHASED.
     * isPurchaseComplete applies the same test, but unlike this method it is not overridden by
     * Bundle2.
     */
    public boolean isOwned() {
        if (purchase != null && purchase.c() == Purchase.PurchaseState.PURCHASED) {
            return true;
        }

        return false;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isPurchaseComplete() {
        if (purchase != null && purchase.c() == Purchase.PurchaseState.PURCHASED) {
            return true;
        }

        return false;
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Both listing getters return null until setSkuDetails supplies a listing.
     */
    public String getSku() {
        if (skuDetails != null) {
            return skuDetails.a();
        }

        return null;
    }

    public String getTitle() {
        if (skuDetails != null) {
            return skuDetails.b();
        }

        return null;
    }

    public List getBundles() {
        return bundles;
    }

    public List getExtras() {
        return extras;
    }

    /**
     * Turns an empty order id into null, so callers only have to test for null.
     */
    public String getOrderId() {
        String orderId = null;
        if (purchase != null) {
            orderId = purchase.d();
        }

        if (orderId != null && orderId.length() > 0) {
            return orderId;
        } else {
            return null;
        }
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public abstract List getPieces();

    public void setRelatedProducts(List relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setExtras(List extras) {
        this.extras = extras;
    }
}
