/*
 * Serves queries over the catalog's pieces and keeps a short recently-played list in shared
 * preferences. The recent list is stored as track ids joined by a vertical bar, with any bar first
 * removed from the ids so the separator stays unambiguous. getRecentPieces reads the stored ids
 * and matches them back to pieces, and markRecentlyPlayed rewrites them. The other methods filter
 * the pieces or group them into ItemGroupList or ItemGroup buckets.
 */
package app.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.ixvatec.violinpracticepartner.PracticePartnerApplication;

import app.model.Bundle2;
import app.model.ItemGroup;
import app.model.ItemGroupList;
import app.model.Piece;
import app.util.GroupOrder;
import app.model.PieceComparator;
import app.util.Strings;

public class PieceRepository {
    private static PieceRepository instance;

    private List pieces;

    public PieceRepository(List pieces) {
        this.pieces = pieces;
    }

    public static PieceRepository getInstance() {
        if (instance == null) {
            instance = new PieceRepository(CatalogParser.getInstance().getTracks());
        }
        return instance;
    }

    /**
     * Returns pieces in the order of the given names, matching each by track id with bars removed.
     * A piece already added is skipped, so a repeated name does not duplicate it, and names that
     * match no piece are dropped. The cost is the number of names times the number of pieces.
     */
    private List filterPiecesByNames(List pieceNames) {
        List recentlyPlayed = new ArrayList();
        Iterator n = pieceNames.iterator();
        while (n.hasNext()) {
            String recentlyPlayedName = (String) n.next();

            recentlyPlayedName = recentlyPlayedName.replace("|", "");
            Iterator<Piece> i = this.pieces.iterator();
            while(i.hasNext()) {
                Piece piece = i.next();
                if (recentlyPlayed.contains(piece)) continue;
                if (piece.getTrackId().replace("|", "").equals(recentlyPlayedName)) {
                    recentlyPlayed.add(piece);
                }
            }
        }
        return recentlyPlayed;
    }

    /**
     * Splits the stored string on the bar. When the preference is absent, the default literal
     * gives a one-element list. Any failure is logged and yields an empty list.
     */
    private List getRecentlyPlayedNames() {
        List list = new ArrayList();
        try {
            SharedPreferences sharedPreferences = PracticePartnerApplication.applicationContext.getSharedPreferences("PianoPracticePartnerPreferences", Context.MODE_PRIVATE);
            String str = sharedPreferences.getString("RecentlyPlayed", "example");
            if (str != null) {
                 // split drops trailing empty strings, but an empty stored string still produces
                 // one empty element.
                 for (String s : str.split("\\|")) {
                     list.add(s);
                 }
            }
        } catch (Exception e) {
            Log.e("PieceRepository", "Error getting recently played piece names, returning empty list", e);
        }

        return list;
    }

    /**
     * Places the separator only between elements. For example, a, b, c with | gives a|b|c, and an
     * empty collection gives the empty string.
     */
    static String joinWithSeparator(Collection collection, String separator) {
        StringBuilder sb = new StringBuilder();
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (!it.hasNext()) {
                break;
            }
            sb.append(separator);
        }
        return sb.toString();
    }

    /**
     * Keeps, in catalog order, only the pieces for which hasNoTags returns true.
     */
    public List getAvailablePieces() {
        List availablePieces = new ArrayList();
        Iterator<Piece> i = this.pieces.iterator();
        while(i.hasNext()) {
            Piece piece = i.next();
            if (!piece.hasNoTags()) continue;
            availablePieces.add((Object)piece);
        }
        return availablePieces;
    }

    /**
     * Applies the same hasNoTags condition plus an exact grade match. A null group returns an
     * empty list without scanning.
     */
    public List getPiecesByGroup(String group) {
        List availablePieces = new ArrayList();
        if (group == null) return availablePieces;
        Iterator<Piece> i = this.pieces.iterator();
        while(i.hasNext()) {
            Piece piece = i.next();
            if (piece.hasNoTags() && piece.getGrade().equals(group)) {
                availablePieces.add((Object)piece);
            }
        }
        return availablePieces;
    }

    /**
     * Buckets pieces by grade and creates a bucket the first time a grade appears. Buckets follow
     * first-appearance order, and pieces keep input order within each bucket. For example, grades
     * 1, 2, 1 give bucket 1 with two pieces and bucket 2 with one.
     */
    public List groupPiecesByGroupId(List pieces) {
        List groupedPieces = new ArrayList();
        Iterator i = pieces.iterator();
        while (i.hasNext()) {
            Piece piece = (Piece) i.next();
            Iterator pg = groupedPieces.iterator();
            ItemGroupList pieceGroup = null;
            while(pg.hasNext()) {
                ItemGroupList group = (ItemGroupList) pg.next();
                if (group.getName().equals(piece.getGrade())) {
                    pieceGroup = group;
                    break;
                }
            }
            if (pieceGroup == null) {
                pieceGroup = new ItemGroupList();
                pieceGroup.setName(piece.getGrade());
                groupedPieces.add(pieceGroup);
            }
            pieceGroup.addPiece(piece);
        }

        return groupedPieces;
    }


    /**
     * Skips a piece whose category differs from a non-null filter, or that does not match a
     * non-null product's id; passing null disables that test. The remaining pieces are bucketed by
     * level.
     */
    public List filterAndGroupPieces(List pieces, String filter, Bundle2 product) {
        List groupedPieces = new ArrayList();
        Iterator i = pieces.iterator();
        while (i.hasNext()) {
            Piece piece = (Piece) i.next();
            if (filter != null && !Strings.areEqual(filter, piece.getCategory())) continue;
            if (product != null && !piece.matchesKeyword(product.getProductId())) continue;
            Iterator pg = groupedPieces.iterator();
            ItemGroup pieceGroup = null;
            while(pg.hasNext()) {
                ItemGroup group = (ItemGroup) pg.next();
                if (group.getKey().equals(piece.getLevel())) {
                    pieceGroup = group;
                    break;
                }
            }
            if (pieceGroup == null) {
                pieceGroup = new ItemGroup();
                pieceGroup.setKey(piece.getLevel());
                groupedPieces.add(pieceGroup);
            }
            pieceGroup.getPieces().add(piece);
        }

        // Collections.sort is stable, so buckets and pieces that the comparators rank equal keep
        // their first-appearance order.
        Collections.sort(groupedPieces, GroupOrder.comparator());
        Iterator iterator = groupedPieces.iterator();
        while (iterator.hasNext()) {
            Collections.sort(((ItemGroup)iterator.next()).getPieces(), new PieceComparator());
        }

        return groupedPieces;
    }

    /**
     * Returns the first piece with an exact track id, or null. Unlike the recent-list matching,
     * bars are not stripped here.
     */
    public Piece findPieceByTrackId(String trackId) {
        Iterator<Piece> i = this.pieces.iterator();
        while(i.hasNext()) {
            Piece piece = i.next();
            if (piece.getTrackId().equals(trackId)) {
                return piece;
            }
        }
        return null;
    }

    /**
     * Any error while matching names is logged and yields an empty list.
     */
    public List getRecentPieces() {
        List list;
        try {
            list = getRecentlyPlayedNames();
            return this.filterPiecesByNames(list);
        } catch (Exception e) {
            Log.e("PieceRepository", "Error getting pieces from recently played names, returning no pieces", e);
            return new ArrayList();
        }
    }

    /**
     * Moves the track to the front, removing any earlier copy so it appears once, and trims the
     * list to three. For example, with stored b|a|c, playing a gives a|b|c and playing d gives
     * d|b|a. On error, the stored value is replaced with the empty string.
     */
    public void markRecentlyPlayed(Piece piece) {
        String joinedNames;
        try {
            List list = getRecentlyPlayedNames();
            list.remove(piece.getTrackId().replace("|", ""));
            list.add(0, piece.getTrackId().replace("|", ""));
            // Keep only the three most recent entries
            while (list.size() > 3) {
                list.remove(list.size() - 1);
            }
            joinedNames = joinWithSeparator(list, "|");
        } catch (Exception e) {
            Log.e("PieceRepository", "Error working with recently played tracks, wiping stored value", e);
            joinedNames = "";

        }
        // commit writes synchronously and runs on both the normal path and the error path.
        PracticePartnerApplication.applicationContext.getSharedPreferences("PianoPracticePartnerPreferences", Context.MODE_PRIVATE).edit().putString("RecentlyPlayed", joinedNames).commit();
    }

    public List getPieces() {
        return this.pieces;
    }
}
