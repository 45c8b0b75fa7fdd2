/*
 * Builds the list of selectable hands, which here holds one ExamLevel entry labelled with the
 * default-hand string resource.
 */
package app.practice;

import android.content.res.Resources;

import app.model.ExamLevel;
import res.DrawableIds;
import res.StringIds;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultTrackList {

    public static List createDefaultHands(Resources resources) {
        // Each call returns a new mutable list.
        List hands = new ArrayList();

        // Add the default entry
        hands.add(new ExamLevel(resources.getString(StringIds.defaultHand), DrawableIds.handIcon, DrawableIds.handIcon, DrawableIds.handIcon, DrawableIds.handSideIcon, DrawableIds.handSideIcon));

        return hands;
    }
}
