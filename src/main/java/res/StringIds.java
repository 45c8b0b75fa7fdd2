/*
 * Maps string resource ids from R to fields, mostly under the resource's own name, with some
 * upper-case aliases for the same id.
 */
package res;

import org.ixvatec.violinpracticepartner.R;

public final class StringIds {
    public static final int action_button_label = R.string.action_button_label;
    public static final int artistHeader = R.string.artistHeader;
    public static final int codeHeader = R.string.codeHeader;
    public static final int composerAndTitle = R.string.composerAndTitle;
    /**
     * The upper-case CONNECTION fields alias the snake_case resources connection_online,
     * connection_offline and connection_unknown.
     */
    public static final int CONNECTION_OFFLINE = R.string.connection_offline;
    public static final int CONNECTION_ONLINE = R.string.connection_online;
    public static final int CONNECTION_UNKNOWN = R.string.connection_unknown;
    public static final int defaultHand = R.string.defaultHand;
    public static final int DIALOG_MESSAGE = R.string.dialog_message;
    public static final int DIALOG_TITLE = R.string.dialog_title;
    public static final int download_complete_text = R.string.download_complete_text;
    public static final int download_failed_text = R.string.download_failed_text;
    /**
     * The no_name variants of the download failure and progress texts sit beside their named
     * forms.
     */
    public static final int download_failed_text_no_name = R.string.download_failed_text_no_name;
    public static final int download_notification_title = R.string.download_notification_title;
    public static final int download_progress_text = R.string.download_progress_text;
    public static final int download_progress_text_no_name = R.string.download_progress_text_no_name;
    public static final int exercise_details_header = R.string.exercise_details_header;
    public static final int genreHeader = R.string.genreHeader;
    public static final int gradeTitle = R.string.gradeTitle;
    public static final int ITEM_LABEL = R.string.item_label;
    /**
     * Its name starts with license_, the prefix that LicensesDialog.show selects fields by.
     */
    public static final int license_tarsosdsp = R.string.license_tarsosdsp;
    public static final int listLabel = R.string.listLabel;
    public static final int listLabelFrom = R.string.listLabelFrom;
    public static final int nameHeader = R.string.nameHeader;
    public static final int no_piece_selected = R.string.no_piece_selected;
    public static final int notification_channel_description = R.string.notification_channel_description;
    public static final int notification_channel_name = R.string.notification_channel_name;
    public static final int notification_stop = R.string.notification_stop;
    /**
     * ok and OK hold the same R.string.ok id, and pieces_header and PIECES_HEADER likewise share
     * one id.
     */
    public static final int ok = R.string.ok;
    public static final int OK = R.string.ok;
    public static final int piece_composer_and_name = R.string.piece_composer_and_name;
    public static final int pieces_header = R.string.pieces_header;
    public static final int PIECES_HEADER = R.string.pieces_header;
    public static final int pieces_subheader = R.string.pieces_subheader;
    public static final int pieceUnavailableMessage = R.string.pieceUnavailableMessage;
    public static final int pieceUnavailableTitle = R.string.pieceUnavailableTitle;
    /**
     * Section titles come in four variants: default, with group, with key, and with both group and
     * key.
     */
    public static final int section_title_default = R.string.section_title_default;
    public static final int section_title_with_group = R.string.section_title_with_group;
    public static final int section_title_with_group_and_key = R.string.section_title_with_group_and_key;
    public static final int section_title_with_key = R.string.section_title_with_key;
    /**
     * ServerConfig.getBaseUrl reads this id through the application context.
     */
    public static final int server_base_url = R.string.server_base_url;
    public static final int shop_notice = R.string.shop_notice;
    public static final int ungradedTitle = R.string.ungradedTitle;
}
