/*
 * Mirrors dimension resource ids from R; most keep the resource name, while ROW_SPACING aliases
 * R.dimen.row_spacing.
 */
package res;

import org.ixvatec.violinpracticepartner.R;

public final class Dimens {
    public static final int gradeRowHeight = R.dimen.gradeRowHeight;
    public static final int gradeRowSpacing = R.dimen.gradeRowSpacing;
    public static final int pieceRowSpacing = R.dimen.pieceRowSpacing;
    public static final int ROW_SPACING = R.dimen.row_spacing;
    public static final int section_bottom_margin = R.dimen.section_bottom_margin;
}
