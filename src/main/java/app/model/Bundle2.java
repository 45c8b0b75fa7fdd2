/*
 * Models a purchasable bundle of pieces that can relate to other bundles in separate roles.
 * Sub-bundles decide ownership, child bundles contribute pieces, and included bundles are read by
 * ProductCollection's eligibility check. Each add method skips an item whose key matches one
 * already in that list. The name comes from the attached store listing when there is one, a year
 * range label is derived from the bundle name and product id, and bundles sort by bundle name with
 * null names first.
 */
package app.model;

import android.util.Log;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Bundle2 extends Product implements Comparable {
    private String bundleName;
    private List variants = new ArrayList();
    private List sampleItems = new ArrayList();

    private List subBundles = new ArrayList();
    private List childBundles = new ArrayList();
    private List pieces = new ArrayList();
    private List includedBundles = new ArrayList();

    public Bundle2() {
        super();
    }

    /**
     * Duplicates are detected by product id rather than object identity, so a second object with
     * the same id is dropped. addIncludedBundle and addChildBundle follow the same rule.
     */
    public void addSubBundle(Bundle2 item) {
        for (Bundle2 product : (List<Bundle2>)subBundles) {
            if (product.getProductId().equals(item.getProductId())) {
                return;
            }
        }

        subBundles.add(item);
    }

    /**
     * Pieces are deduplicated by track id instead of product id.
     */
    public void addPiece(Piece item) {
        for (Piece piece : (List<Piece>)pieces) {
            if (piece.getTrackId().equals(item.getTrackId())) {
                return;
            }
        }

        pieces.add(item);
    }

    public void addIncludedBundle(Bundle2 item) {
        for (Bundle2 product : (List<Bundle2>)includedBundles) {
            if (product.getProductId().equals(item.getProductId())) {
                return;
            }
        }

        includedBundles.add(item);
    }

    public void addChildBundle(Bundle2 item) {
        for (Bundle2 product : (List<Bundle2>)childBundles) {
            if (product.getProductId().equals(item.getProductId())) {
                return;
            }
        }

        childBundles.add(item);
    }

    public int compareTo(Object o) {
        return this.compareByName((Bundle2)o);
    }


    /**
     * Orders a null name before any non-null name and treats two nulls as equal. Otherwise it uses
     * String.compareTo, which is case-sensitive.
     */
    public int compareByName(Bundle2 peer) {
        if (this.bundleName == null) {
            if (peer.bundleName == null) {
                return 0;
            } else {
                return -1;
            }
        }
        if (peer.bundleName == null) {
            return 1;
        }

        return this.bundleName.compareTo(peer.bundleName);
    }

    /**
     * The instrument word in the product id picks the rule: violin is checked first, then cello,
     * then everything else. With full set, the year in the name is widened in place, or a range is
     * appended when no known year appears; without it, only the range is returned. Example: name
     * "Grade 3 2020" with id "violin_g3" gives "Grade 3 2020-2023", or "2020-2023" when full is
     * false. The result is null when the name or the id is null.
     */
    public String getYearLabel(boolean full) {
        //get year label this returns year text for bundle label e.g. the part in brackets (2018-2021)
        String yearLabel = null;
        if (this.bundleName != null && this.productId != null) {

            if (this.productId.indexOf("violin") > -1) {
                int yearPos = this.bundleName.indexOf("2020");

                if (yearPos > -1) {
                    if (full) {
                        yearLabel = this.bundleName.replace("2020", "2020-2023");
                    } else {
                        yearLabel = "2020-2023";
                    }
                } else {
                    yearPos = this.bundleName.indexOf("2024");
                    // A 2024 in the id alone is enough here. If the name itself lacks 2024,
                    // replace changes nothing and the full label is just the plain name.
                    if (yearPos > -1 || this.productId.indexOf("2024") > -1) {
                        if (full) {
                            yearLabel = this.bundleName.replace("2024", "from 2024");
                        } else {
                            yearLabel = "from 2024";
                        }
                    } else {
                        if (full) {
                            yearLabel = this.bundleName + " 2016-2019";
                        } else {
                            yearLabel = "2016-2019";
                        }
                    }
                }
            } else if (this.productId.indexOf("cello") > -1) {
                Log.d("Product", this.bundleName + " (full: " + full + ")");
                int yearPos = this.bundleName.indexOf("2024");
                if (yearPos > -1 || this.productId.indexOf("2024") > -1) {
                    if (full) {
                        yearLabel = this.bundleName.replace("2024", "from 2024");
                    } else {
                        yearLabel = "from 2024";
                    }
                } else {
                    if (full) {
                        yearLabel = this.bundleName + " 2020-2023";
                    } else {
                        yearLabel = "2020-2023";
                    }
                }
            } else {
                // For any other instrument, 2022 in the name maps to 2022-2025, and otherwise the
                // default is 2018-2021.
                int yearPos = this.bundleName.indexOf("2022");
                if (yearPos > -1) {
                    if (full) {
                        yearLabel = bundleName.replace("2022", "2022-2025");
                    } else {
                        yearLabel = "2022-2025";
                    }
                } else {
                    if (full) {
                        yearLabel = this.bundleName + " 2018-2021";
                    } else {
                        yearLabel = "2018-2021";
                    }
                }
            }
        }

        return yearLabel;
    }

    /**
     * Returns a new sorted list: this bundle's own pieces plus the pieces of its child bundles,
     * gathered recursively through their getPieces. Pieces already present by equals are skipped.
     */
    public List getPieces() {
        List list = new ArrayList();
        list.addAll(this.pieces);

        for (Bundle2 childBundle : (List<Bundle2>)this.childBundles) {
           for (Piece piece : (List<Piece>)childBundle.getPieces()) {
               if (!list.contains(piece)) {
                   list.add(piece);
               }
           }
        }

        Collections.sort(list, new PieceComparator());
        return list;
    }

    /**
     * Prefers the text from the listing's d(), with two fixed parenthesised suffixes removed. It
     * falls back to bundleName when there is no listing or that text is null.
     */
    public String getName() {
        String name = this.bundleName;
        if (this.skuDetails != null) {
            if (this.skuDetails.d() != null) {
                name = this.skuDetails.d().replace(" (Violin Practice Partner)", "");
                name = name.replace(" (IXVATEC Violin Practice Partner)", "");
            }
        }

        return name;
    }

    /**
     * Owned if any sub-bundle is purchased or is itself owned, checked recursively. Otherwise it
     * falls back to this bundle's own purchase state.
     */
    public boolean isOwned() {
            for (Bundle2 bundle : (List<Bundle2>)subBundles) {
                if (bundle.isPurchased() || bundle.isOwned()) {
                    return true;
                }
            }

        return super.isOwned();
    }

    /**
     * A bundle with neither child bundles nor direct pieces is invisible, and ProductCollection
     * then treats it as ineligible.
     */
    public boolean isVisible() {
        if (this.childBundles.size() <= 0 && this.pieces.size() <= 0) {
            return false;
        }

        return true;
    }

    public String getDefaultLabel() {
        return this.getYearLabel(false);
    }

    public List getVariants() {return variants;}
    public List getIncludedBundles() {return includedBundles;}
    public List getSampleItems() {return sampleItems;}

    public void setVariants(List variants) {this.variants = variants;}
    public void setBundleName(String bundleName) {this.bundleName = bundleName;}
    public void setSampleItems(List sampleItems) {this.sampleItems = sampleItems;}
}
