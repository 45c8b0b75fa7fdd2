/*
 * Holds the catalog's bundle list, taken from CatalogParser on the first getInstance call, and
 * offers an owned filter and a lookup by product id.
 */
package app.repository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.Bundle2;

public class ProductRepository {
    private static ProductRepository instance;

    private List products;

    public ProductRepository(List products) {
        this.products = products;
    }

    public static ProductRepository getInstance() {
        if (instance == null) {
            instance = new ProductRepository(CatalogParser.getInstance().getProducts());
        }
        return instance;
    }

    /**
     * Returns only owned bundles, in catalog order.
     */
    public List getAvailableProducts() {
        List availableProducts = new ArrayList();
        Iterator<Bundle2> i = this.products.iterator();
        while(i.hasNext()) {
            Bundle2 bundle = i.next();
            if (!bundle.isOwned()) continue;
            availableProducts.add((Object)bundle);
        }
        return availableProducts;
    }

    /**
     * Matches the qualified product id exactly, so a bare sku without the product prefix finds
     * nothing. Returns the first match or null.
     */
    public Bundle2 findProductBySku(String sku) {
        Iterator<Bundle2> i = this.products.iterator();
        while(i.hasNext()) {
            Bundle2 product = i.next();
            if (product.getProductId().equals((Object)sku)) return product;
        }
        return null;
    }

    /**
     * Returns the backing list, which is the same list CatalogParser holds.
     */
    public List getProducts() {
        return products;
    }
}
