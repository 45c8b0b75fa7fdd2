/*
 * Joins the catalog's bundles and pieces into one product set and applies store data to it.
 * Purchase lists and SKU detail lists are first indexed into maps, and then each catalog product
 * looks up its own product id and takes the matching entry. The ownership queries (owned,
 * purchasable, compatible) rebuild the combined set on each call, so they see the latest
 * setPurchase or setPurchased changes made on the shared product objects. One shared instance is
 * reached through getInstance. Building it obtains the product and piece repositories, whose first
 * creation loads the catalog.
 */
package app.repository;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.practice.PieceLog;
import app.model.Product;
import services.AppServices;
import shop.ShopController;

public class BillingProductRepository {
    private ProductRepository productRepository;
    private PieceRepository pieceRepository;
    private PieceLog service;
    /**
     * Shared instance, created on the first getInstance call and kept in a static field from then
     * on.
     */
    private static BillingProductRepository instance;

    public static BillingProductRepository getInstance() {
        if (instance == null) {
            instance = new BillingProductRepository();
        }
        return instance;
    }

    /**
     * The constructor is public, so separate instances can be built. Each one still takes the
     * repository singletons and therefore works on the same product objects.
     */
    public BillingProductRepository () {
        this.productRepository = ProductRepository.getInstance();
        this.pieceRepository = PieceRepository.getInstance();
        this.service = AppServices.getInstance().getPieceLog();
    }

    /**
     * Keys each purchase by ShopController.normalizeSku applied to purchase.f(). When two
     * purchases normalize to the same key, the later one in the list replaces the earlier.
     * applyHistoricPurchases looks these keys up with Product.getProductId, so a purchase is only
     * applied when its normalized key equals a product id exactly.
     */
    private HashMap indexPurchases(List purchases) {
        HashMap map = new HashMap();

        Iterator i = purchases.iterator();
        while (i.hasNext()) {
            Purchase purchase = (Purchase) i.next();
            map.put(ShopController.normalizeSku(purchase.f()), purchase);
        }
        return map;
    }

    /**
     * Keys each entry by details.c() with no normalization, unlike indexPurchases. A repeated key
     * keeps the last entry in the list.
     */
    private HashMap indexSkuDetails(List skuDetails) {
        HashMap map = new HashMap();

        Iterator i = skuDetails.iterator();
        while (i.hasNext()) {
            SkuDetails details = (SkuDetails) i.next();
            map.put(details.c(), details);
        }
        return map;
    }
	
	/**
	 * Returns false as soon as any currently owned product appears in the candidate's bundles
	 * list, and true otherwise, including when nothing is owned. For example, if owned product A
	 * is in the candidate's bundles, the candidate is reported as not compatible.
	 */
	public boolean isCompatible(Product product) {
		List currentProducts = this.getOwnedProducts();
		Iterator i = currentProducts.iterator();
		while (i.hasNext()) {
			Product current = (Product) i.next();
			if (product.getBundles().contains(current)) return false;
		}
		return true;
	}

    /**
     * Merges bundles and pieces into a fresh HashSet. Entries that are equal by equals/hashCode
     * appear once, and iteration order is not catalog order.
     */
    public HashSet getAllProducts() {
        HashSet products = new HashSet();
        products.addAll(productRepository.getProducts());
        products.addAll(pieceRepository.getPieces());
        return products;
    }

    /**
     * Filters the combined set by isOwned. Because it iterates a HashSet, the order of the
     * returned list is unspecified.
     */
    public List getOwnedProducts() {
        HashSet products = this.getAllProducts();
        List ownedProducts = new ArrayList();

        Iterator<Product> i = products.iterator();
        while (i.hasNext()) {
            Product product = (Product) i.next();
            if (product.isOwned()) ownedProducts.add(product);
        }

        return ownedProducts;
    }

    /**
     * Starts from the owned products only. It keeps those for which the piece log reports an
     * incomplete track and that also carry a non-null order id; both conditions must hold.
     */
    public List getPurchasableProducts() {
        List products = this.getOwnedProducts();
        List purchasableProducts = new ArrayList();

        Iterator<Product> i = products.iterator();
        while (i.hasNext()) {
            Product product = (Product) i.next();
            if (this.service.hasIncompleteTrack(product) && product.getOrderId() != null) purchasableProducts.add(product);
        }

        return purchasableProducts;
    }

    /**
     * Linear search of the combined set by exact product id. Products with a null id are skipped,
     * and a miss returns null. If two products share an id, which one is returned depends on
     * HashSet order.
     */
    public Product findProductBySku(String sku) {
        HashSet products = this.getAllProducts();
        Iterator<Product> i = products.iterator();
        while (i.hasNext()) {
            Product product = (Product) i.next();
            if (product.getProductId() != null && product.getProductId().equals(sku)) return product;
        }
        return null;
    }

    /**
     * Only ever sets the purchased flag and never clears it. Products whose id is missing from the
     * set keep their current state, so repeated calls can only add ownership.
     */
    public void markProductsAvailable(Set skus) {
        HashSet products = this.getAllProducts();
        Iterator<Product> i = products.iterator();
        while (i.hasNext()) {
            Product product = (Product) i.next();
            if (skus.contains(product.getProductId())) {
                product.setPurchased(true);
            }
        }
    }

    /**
     * Products with no matching purchase are left untouched and keep any purchase set earlier.
     */
    public void applyHistoricPurchases(List historicPurchases) {
        HashMap purchases = this.indexPurchases(historicPurchases);

        HashSet products = this.getAllProducts();
        Iterator<Product> i = products.iterator();
        while (i.hasNext()) {
            Product product = (Product) i.next();

            Purchase purchase = (Purchase) purchases.get(product.getProductId());
            if (purchase != null) {
                product.setPurchase(purchase);
                Log.i("BaseProductRepository", "AHandling historic purchases, got purchase of " + product.getProductId() + " as order #" + purchase.a());
            }
        }
    }

    /**
     * Uses the same pattern as applyHistoricPurchases: products without matching details keep the
     * details they already had.
     */
    public void applySkuDetails(List details) {
        HashMap map = this.indexSkuDetails(details);

        HashSet products = this.getAllProducts();
        Iterator<Product> i = products.iterator();
        while (i.hasNext()) {
            Product product = (Product) i.next();

            SkuDetails skuDetails = (SkuDetails) map.get(product.getProductId());
            if (skuDetails != null) {
                product.setSkuDetails(skuDetails);
            }
        }
    }
}
