/*
 * Models a single piece as a product: catalogue details, a track id, tags for keyword search and
 * the bundles it is linked to. As a Product, its piece list is just itself, and it counts as
 * excluded when no product id is set. Most members are plain accessors, and the few with logic
 * cover bundle linking, tag matching and subtitle checks.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class Piece extends Product {
    private String name;
    private String listNumber;
    private String number;
    private String composer;
    private String defaultKey;
    private String level;
    private String grade;
    private String pieceNotes;
    private String trackId;
    private int pieceNumber;
    private String subtitle;
    private String performanceTrackName;
    private String code;
    private String arranger;
    private boolean hasParts;
    private String tonality;
    private List tags = new ArrayList();

    private List linkedBundles = new ArrayList();

    /**
     * Starts false, and only setReady changes it.
     */
    private boolean ready = false;

    public Piece() {

    }

    /**
     * Skips a bundle whose product id matches one already linked, so the same bundle object is
     * never required for deduplication.
     */
    public void addLinkedBundle(Bundle2 item) {

        for (Bundle2 product : (List<Bundle2>)linkedBundles) {
            if (product.getProductId().equals(item.getProductId())) {
                return;
            }
        }

        linkedBundles.add(item);
    }

    /**
     * Matches the keyword as a case-sensitive substring of any tag. Example: keyword "wal" matches
     * the tag "waltz". With no tags the result is false.
     */
    public boolean matchesKeyword(String keyword) {
        for (String tag : (List<String>)getTags()) {
            if (tag.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A list holding exactly one empty string counts as having no tags. Two empty strings, or a
     * single blank string, do not.
     */
    public boolean hasNoTags() {
        if (tags.size() == 0) {
            return true;
        } else if (tags.size() == 1 && "".equals(tags.get(0))){
            return true;
        }

        return false;
    }

    /**
     * Returns a new one-element list holding this piece, so bundles and collections can gather
     * pieces from any Product the same way.
     */
    public List getPieces() {
        List pieces = new ArrayList();
        pieces.add(this);
        return pieces;
    }

    public String getArranger() {return arranger;}
    public String getComposer() {return composer;}
    public boolean hasParts() {return hasParts;}
    public String getGrade() {return grade;}
    public List getTags() {return tags;}
    public String getLevel() {return level;}
    public String getListNumber() {return listNumber;}
    public String getNumber() {return number;}
    public int getPieceNumber() {return pieceNumber;}
    public String getPerformanceTrackName() {return performanceTrackName;}
    public String getName() {return name;}
    public String getTrackId() {return trackId;}
    public String getPieceNotes() {return pieceNotes;}
    public String getSubtitle() {return subtitle;}
    public String getCode() {return code;}
    /**
     * A subtitle that is null or only whitespace counts as absent.
     */
    public boolean hasSubtitle() {return subtitle != null && !subtitle.trim().isEmpty();}
    public boolean isReady() {return ready;}
    public String getTonality() {return tonality;}
    /**
     * Excluded means only that productId is null.
     */
    public boolean isExcluded() {return productId == null;}

    public void setArranger(String arranger) {this.arranger = arranger;}
    public void setComposer(String composer) {this.composer = composer;}
    public void setHasParts(boolean hasParts) {this.hasParts = hasParts;}
    public void setDefaultKey(String defaultKey) {this.defaultKey = defaultKey;}
    public void setGrade(String grade) {this.grade = grade;}
    public void setTags(List tags) {this.tags = tags;}
    public void setReady(boolean ready) {this.ready = ready;}
    public void setLevel(String level) {this.level = level;}
    public void setListNumber(String listNumber) {this.listNumber = listNumber;}
    public void setName(String name) {this.name = name;}
    public void setNumber(String number) {this.number = number;}
    public void setPieceNumber(int pieceNumber) {this.pieceNumber = pieceNumber;}
    public void setPerformanceTrackName(String performanceTrackName) {this.performanceTrackName = performanceTrackName;}
    public void setTrackId(String trackId) {this.trackId = trackId;}
    public void setPieceNotes(String pieceNotes) {this.pieceNotes = pieceNotes;}
    public void setSubtitle(String subtitle) {this.subtitle = subtitle;}
    public void setCode(String code) {this.code = code;}
    public void setTonality(String tonality) {this.tonality = tonality;}
}
