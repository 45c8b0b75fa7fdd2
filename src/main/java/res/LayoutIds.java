/*
 * Maps layout resource ids from R to fields, mixing camelCase, snake_case and upper-case names.
 * Each field holds the same int as its R.layout entry, and some layouts have two fields.
 */
package res;

import org.ixvatec.violinpracticepartner.R;

public final class LayoutIds {
    public static final int ABOUT = R.layout.about;
    public static final int action_button_row = R.layout.action_button_row;
    public static final int activity_fragment_host = R.layout.activity_fragment_host;
    public static final int activity_splash = R.layout.activity_splash;
    /**
     * Upper-case fields map to the snake_case resource, for example BUTTON_ITEM to button_item.
     */
    public static final int BUTTON_ITEM = R.layout.button_item;
    /**
     * camelCase fields such as detailSection and gradeHeader map to lowercase resource names
     * without underscores.
     */
    public static final int detailSection = R.layout.detailsection;
    public static final int DIVIDER = R.layout.divider;
    public static final int fragment_performers = R.layout.fragment_performers;
    public static final int fragment_piece_list = R.layout.fragment_piece_list;
    public static final int fragment_piece_select = R.layout.fragment_piece_select;
    public static final int fragment_practice = R.layout.fragment_practice;
    public static final int fragmentGradeGrid = R.layout.fragmentgradegrid;
    public static final int fragmentHomeMenu = R.layout.fragmenthomemenu;
    public static final int fragmentList = R.layout.fragmentlist;
    public static final int fragmentPieceDetails = R.layout.fragmentpiecedetails;
    public static final int fragmentPieceList = R.layout.fragmentpiecelist;
    public static final int gradeHeader = R.layout.gradeheader;
    public static final int gradeRow = R.layout.graderow;
    public static final int gradeTile = R.layout.gradetile;
    public static final int HOME = R.layout.home;
    public static final int info_row = R.layout.info_row;
    public static final int ITEM_SELECT = R.layout.item_select;
    public static final int listItem = R.layout.listitem;
    /**
     * PIECE_ROW and piece_row both point to R.layout.piece_row, while pieceRow points to a
     * different layout, piecerow, so keep them apart when editing.
     */
    public static final int PIECE_ROW = R.layout.piece_row;
    public static final int piece_row = R.layout.piece_row;
    public static final int pieceRow = R.layout.piecerow;
    public static final int PRODUCT_BUTTON = R.layout.product_button;
    public static final int PRODUCT_GROUP_LIST = R.layout.product_group_list;
    public static final int PRODUCT_GROUP_SECTION = R.layout.product_group_section;
    public static final int PRODUCT_LIST = R.layout.product_list;
    public static final int PRODUCT_ROW = R.layout.product_row;
    public static final int rotate_view = R.layout.rotate_view;
    /**
     * SECTION_HEADER and section_header are two names for the same layout.
     */
    public static final int SECTION_HEADER = R.layout.section_header;
    public static final int section_header = R.layout.section_header;
    public static final int seekbar_with_loop = R.layout.seekbar_with_loop;
    public static final int selection_list_item = R.layout.selection_list_item;
    public static final int SIMPLE_LIST_ITEM = R.layout.simple_list_item;
    public static final int slider = R.layout.slider;
    public static final int subheader_row = R.layout.subheader_row;
}
