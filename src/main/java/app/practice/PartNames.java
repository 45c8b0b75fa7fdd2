package app.practice;

import app.model.Piece;

import java.util.ArrayList;
import java.util.List;

public abstract class PartNames {

    /**
     * The piece is ignored. Every piece has these two parts, in this order.
     */
    public static List getPartNames(Piece piece) {
        List list = new ArrayList();

        // Part names used as track file suffixes
        list.add("melody");
        list.add("accomp");
        return list;
    }
}
