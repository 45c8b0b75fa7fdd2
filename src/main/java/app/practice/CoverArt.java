/*
 * Picks the cover drawable for a piece: the 2022 cover when the piece matches the keyword "2022",
 * otherwise the default cover.
 */
package app.practice;

import app.model.Piece;
import res.DrawableIds;

public abstract class CoverArt {

    public static int selectYearResource(Piece piece) {
        // Match based on keywords
        if (piece.matchesKeyword("2022")) {
            return DrawableIds.cover2022;
        }

        // Default choice
        return DrawableIds.coverDefault;
    }
}
