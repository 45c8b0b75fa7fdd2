/*
 * Collects drawable resource ids from R under field names, some of which differ from the resource
 * names, such as coverDefault for cover_default.
 */
package res;

import org.ixvatec.violinpracticepartner.R;

public final class DrawableIds {
    public static final int cover2022 = R.drawable.cover2022;
    public static final int coverDefault = R.drawable.cover_default;
    public static final int emptyGradeTile = R.drawable.empty_grade_tile;
    public static final int handIcon = R.drawable.hand_icon;
    public static final int handSideIcon = R.drawable.hand_side_icon;
    public static final int notification_icon = R.drawable.notification_icon;
    /**
     * Dark and light section backgrounds each come in first, middle, last and single variants,
     * eight ids in all.
     */
    public static final int sectionDarkFirst = R.drawable.section_dark_first;
    public static final int sectionDarkLast = R.drawable.section_dark_last;
    public static final int sectionDarkMiddle = R.drawable.section_dark_middle;
    public static final int sectionDarkSingle = R.drawable.section_dark_single;
    public static final int sectionLightFirst = R.drawable.section_light_first;
    public static final int sectionLightLast = R.drawable.section_light_last;
    public static final int sectionLightMiddle = R.drawable.section_light_middle;
    public static final int sectionLightSingle = R.drawable.section_light_single;
    /**
     * The tempo images come in on and off pairs for the background, the dial and the overlay.
     */
    public static final int tempo_background_off = R.drawable.tempo_background_off;
    public static final int tempo_background_on = R.drawable.tempo_background_on;
    public static final int tempo_dial_off = R.drawable.tempo_dial_off;
    public static final int tempo_dial_on = R.drawable.tempo_dial_on;
    public static final int tempo_overlay_off = R.drawable.tempo_overlay_off;
    public static final int tempo_overlay_on = R.drawable.tempo_overlay_on;
}
