package app.model;

import java.util.ArrayList;
import java.util.List;

public class Piece extends Product {
    private String name;
    private String arranger;
    private String composer;
    private String artist;
    private String extraInfo;
    private String level;
    private String instrument;
    private String difficulty;
    private String displayName;
    private int pieceNumber;
    private String subtitle;
    private String publisher;
    private String code;
    private String genre;
    private boolean free;
    private String notes;
    private List tags = new ArrayList();

    private List linkedBundles = new ArrayList();

    private boolean highlighted = false;

    public Piece() {

    }

    public void addLinkedBundle(Bundle2 item) {

        for (Bundle2 product : (List<Bundle2>)linkedBundles) {
            if (product.getProductId().equals(item.getProductId())) {
                return;
            }
        }

        linkedBundles.add(item);
    }

    public boolean matchesKeyword(String keyword) {
        for (String tag : (List<String>)getTags()) {
            if (tag.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    public boolean hasNoTags() {
        if (tags.size() == 0) {
            return true;
        } else if (tags.size() == 1 && "".equals(tags.get(0))){
            return true;
        }

        return false;
    }

    public List getPieces() {
        List pieces = new ArrayList();
        pieces.add(this);
        return pieces;
    }

    public String getGenre() {return genre;}
    public String getArtist() {return artist;}
    public boolean hasParts() {return free;}
    public String getInstrument() {return instrument;}
    public List getTags() {return tags;}
    public String getLevel() {return level;}
    public String getArranger() {return arranger;}
    public String getComposer() {return composer;}
    public int getPieceNumber() {return pieceNumber;}
    public String getPublisher() {return publisher;}
    public String getName() {return name;}
    public String getDisplayName() {return displayName;}
    public String getDifficulty() {return difficulty;}
    public String getSubtitle() {return subtitle;}
    public String getCode() {return code;}
    public boolean hasSubtitle() {return subtitle != null && !subtitle.trim().isEmpty();}
    public boolean isHighlighted() {return highlighted;}
    public String getNotes() {return notes;}
    public boolean isExcluded() {return productId == null;}

    public void setGenre(String genre) {this.genre = genre;}
    public void setArtist(String artist) {this.artist = artist;}
    public void setFree(boolean free) {this.free = free;}
    public void setExtraInfo(String extraInfo) {this.extraInfo = extraInfo;}
    public void setInstrument(String instrument) {this.instrument = instrument;}
    public void setTags(List tags) {this.tags = tags;}
    public void setHighlighted(boolean highlighted) {this.highlighted = highlighted;}
    public void setLevel(String level) {this.level = level;}
    public void setArranger(String arranger) {this.arranger = arranger;}
    public void setName(String name) {this.name = name;}
    public void setComposer(String composer) {this.composer = composer;}
    public void setPieceNumber(int pieceNumber) {this.pieceNumber = pieceNumber;}
    public void setPublisher(String publisher) {this.publisher = publisher;}
    public void setDisplayName(String displayName) {this.displayName = displayName;}
    public void setDifficulty(String difficulty) {this.difficulty = difficulty;}
    public void setSubtitle(String subtitle) {this.subtitle = subtitle;}
    public void setCode(String code) {this.code = code;}
    public void setNotes(String notes) {this.notes = notes;}
}
