/*
 * Groups products under a name and label, and works out what the user may see or already has.
 * Items are added once per product id, compared through Strings.areEqual. Eligibility rejects
 * invisible items, items that belong to a purchased bundle, and bundles whose included bundles are
 * not all purchased. The category, matching and eligible lists are all built on that test. Piece
 * listing gathers pieces from owned items and from the piece repository.
 */
package app.model;

import app.repository.PieceRepository;
import app.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductCollection {
    private String name;
    private String label;
    private List items = new ArrayList();

    public ProductCollection() {}

    public void addItem(Product item) {
        for (Product product : (List<Product>)items) {
            if (Strings.areEqual(product.getProductId(), item.getProductId())) {
                return;
            }
        }

        items.add(item);
    }


    /**
     * Filters getItemsMatching down to bundles, so both the category rule and the eligibility rule
     * apply.
     */
    public List getBundlesMatching(String category) {
        List items = getItemsMatching(category);
        List bundles = new ArrayList();
        for (Product product : (List<Product>)items) {
            if (product instanceof Bundle2) {
                bundles.add((Bundle2)product);
            }
        }

        return bundles;
    }

    public List getEligibleItems() {
        List eligible = new ArrayList();
        for (Product item : (List<Product>)items) {
            if (this.isEligible(item)) {
                eligible.add(item);
            }
        }

        return eligible;
    }

    /**
     * Category matching goes through Strings.contains on the item's category, and eligibility is
     * tested only when that match passes.
     */
    public List getItemsMatching(String category) {
        List eligible = new ArrayList();
        for (Product item : (List<Product>)items) {
            if (Strings.contains(item.getCategory(), category) && isEligible(item)) {
                eligible.add(item);
            }
        }
        return eligible;
    }

    public List getEligibleBundles() {
        List eligible = new ArrayList();
        for (Product item : (List<Product>)items) {
            if (item instanceof Bundle2) {
                if (isEligible(item)) {
                    eligible.add((Bundle2)item);
                }
            }
        }

        return eligible;
    }

    /**
     * Owned items contribute their pieces without repeats. The repository's pieces for this
     * collection's label are then appended, and the whole list is sorted by piece number and name.
     * hasPieces rebuilds this list on every call.
     */
    public List getAllPieces() {
        List list = new ArrayList();
        for (Product product : (List<Product>)getOwnedItems()) {
            for (Piece piece : (List<Piece>)product.getPieces()) {
                if (!list.contains(piece)) {
                    list.add(piece);
                }
            }
        }

        list.addAll(PieceRepository.getInstance().getPiecesByGroup(this.getLabel()));

        Collections.sort(list, new PieceComparator());
        return list;
    }

    public List getOwnedItems() {
        List products = new ArrayList();
        for (Product product : (List<Product>)items) {
            if (product.isOwned()) {
                products.add(product);
            }
        }

        return products;
    }

    /**
     * Uses the purchase state test, so a Bundle2 counts here only by its own purchase and not
     * through its sub-bundles, as it does in getOwnedItems.
     */
    public List getPurchasedItems() {
        List products = new ArrayList();
        for (Product product : (List<Product>)items) {
            if (product.isPurchaseComplete()) {
                products.add(product);
            }
        }

        return products;
    }


    /**
     * Invisible items fail at once. Next, an item fails if any bundle it belongs to shares a
     * product id with a purchased item. Finally, a bundle fails unless every one of its included
     * bundles is purchased. Example: a bundle that includes A and B, with only A purchased, is
     * ineligible.
     */
    private boolean isEligible(Product item) {
        if (!item.isVisible()) {
            return false;
        }

        for (Product product : (List<Product>)item.getBundles()) {
            for (Product pProduct : (List<Product>)getPurchasedItems()) {
                if (product.getProductId().equals(pProduct.getProductId())) {
                        return false;
                }
            }
        }

        if (Bundle2.class.isAssignableFrom(item.getClass())) {
            for (Bundle2 bundle : (List<Bundle2>)((Bundle2)item).getIncludedBundles()) {
                boolean found = false;
                for (Product pItem : (List<Product>)getPurchasedItems()) {
                        if (bundle.getProductId().equals(pItem.getProductId())) {
                            found = true;
                        }
                }

                if (!found) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Lists the distinct categories of eligible items in first-seen order. A null category can
     * appear once.
     */
    public List getCategories() {
        List categories = new ArrayList();
        for (Product product : (List<Product>)getEligibleItems()) {
            if (!categories.contains(product.getCategory())) {
                categories.add(product.getCategory());
            }
        }

        return categories;
    }

    public String getName() {return name;}
    public String getLabel() {return label;}
    public boolean hasPieces() {return this.getAllPieces().size() > 0;}

    public void setName(String name) {this.name = name;}
    public void setLabel(String label) {this.label = label;}

    public String toString() {return this.label;}
}
