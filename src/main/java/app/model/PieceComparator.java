/*
 * Orders pieces by ascending piece number and breaks ties by name, using case-sensitive String
 * comparison.
 */
package app.model;

import java.util.Comparator;

public class PieceComparator implements Comparator {
    public PieceComparator() {}

    public int compare(Object o1, Object o2) {
        return this.comparePieces((Piece)o1, (Piece)o2);
    }

    public int comparePieces(Piece o1, Piece o2) {
        if (o1.getPieceNumber() == o2.getPieceNumber()) {
            return o1.getName().compareTo(o2.getName());
        } else {
            // The difference of the two numbers supplies the sign. Example: 3 and 7 yield -4, so
            // the piece numbered 3 comes first.
            return o1.getPieceNumber() - o2.getPieceNumber();
        }
    }
}
