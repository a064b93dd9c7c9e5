package app.taboola;

/**
 * The app's resources under the names that the search and widget code use. Not written by aapt:
 * each field takes its value from the generated com.pelvorix.android.pop.R.
 */
public final class R {
    public static final class Id {
        public static final int ad_big_image_container = com.pelvorix.android.pop.R.id.ad_big_image_container;
        public static final int ad_big_image = com.pelvorix.android.pop.R.id.ad_big_image;
        public static final int ad_icon = com.pelvorix.android.pop.R.id.ad_icon;
        public static final int ad_title = com.pelvorix.android.pop.R.id.ad_title;
        public static final int ad_desc = com.pelvorix.android.pop.R.id.ad_desc;
        public static final int ad_call_to_action = com.pelvorix.android.pop.R.id.ad_call_to_action;
        public static final int ad_label_result = com.pelvorix.android.pop.R.id.ad_label_result;
        public static final int ad_label_fb_result = com.pelvorix.android.pop.R.id.ad_label_fb_result;
        public static final int search_bar = com.pelvorix.android.pop.R.id.search_bar;
        public static final int search_area = com.pelvorix.android.pop.R.id.search_area;
        public static final int search_logo_divider = com.pelvorix.android.pop.R.id.search_logo_divider;
        public static final int clear_area = com.pelvorix.android.pop.R.id.clear_area;
        public static final int search_logo = com.pelvorix.android.pop.R.id.search_logo;
        public static final int clear_logo = com.pelvorix.android.pop.R.id.clear_logo;
        public static final int search_setting = com.pelvorix.android.pop.R.id.search_setting;
        public static final int search_engines_icon = com.pelvorix.android.pop.R.id.search_engines_icon;
        public static final int search_edit_text = com.pelvorix.android.pop.R.id.search_edit_text;
        public static final int search_records_listview = com.pelvorix.android.pop.R.id.search_records_listview;
        public static final int search_mysearch_listview = com.pelvorix.android.pop.R.id.search_mysearch_listview;
        public static final int search_engine_name_id = com.pelvorix.android.pop.R.id.search_engine_name_id;
        public static final int search_engine_icon = com.pelvorix.android.pop.R.id.search_engine_icon;
        public static final int search_engine_name = com.pelvorix.android.pop.R.id.search_engine_name;
        public static final int search_wlan_image = com.pelvorix.android.pop.R.id.search_wlan_image;
        public static final int search_wlan_text = com.pelvorix.android.pop.R.id.search_wlan_text;
        public static final int search_mobile_image = com.pelvorix.android.pop.R.id.search_mobile_image;
        public static final int search_mobile_text = com.pelvorix.android.pop.R.id.search_mobile_text;
        public static final int cancel = com.pelvorix.android.pop.R.id.cancel;
        public static final int cancel_area = com.pelvorix.android.pop.R.id.cancel_area;
        public static final int title = com.pelvorix.android.pop.R.id.title;
        public static final int search_history_item_text = com.pelvorix.android.pop.R.id.search_history_item_text;
        public static final int icon = com.pelvorix.android.pop.R.id.icon;
        public static final int up = com.pelvorix.android.pop.R.id.up;
        public static final int trending_layout = com.pelvorix.android.pop.R.id.trending_layout;
        public static final int search_buzz_refresh = com.pelvorix.android.pop.R.id.search_buzz_refresh;
        public static final int hotword_item_url_id = com.pelvorix.android.pop.R.id.hotword_item_url_id;
        public static final int loading_text = com.pelvorix.android.pop.R.id.loading_text;
        public static final int loading_circle = com.pelvorix.android.pop.R.id.loading_circle;
        public static final int search_buzz_item_layout = com.pelvorix.android.pop.R.id.search_buzz_item_layout;
        public static final int btn_positive = com.pelvorix.android.pop.R.id.btn_positive;
        public static final int btn_negative = com.pelvorix.android.pop.R.id.btn_negative;
        public static final int message = com.pelvorix.android.pop.R.id.message;
    }

    public static final class Layout {
        public static final int du_search_ad_card_layout = com.pelvorix.android.pop.R.layout.du_search_ad_card_layout;
        public static final int search_bar_layout = com.pelvorix.android.pop.R.layout.search_bar_layout;
        public static final int search_engines_popup_layout = com.pelvorix.android.pop.R.layout.search_engines_popup_layout;
        public static final int search_engine_item_layout = com.pelvorix.android.pop.R.layout.search_engine_item_layout;
        public static final int search_enable_network_dialog_layout = com.pelvorix.android.pop.R.layout.search_enable_network_dialog_layout;
        public static final int search_history_item_layout = com.pelvorix.android.pop.R.layout.search_history_item_layout;
        public static final int search_hotwords_card = com.pelvorix.android.pop.R.layout.search_hotwords_card;
        public static final int search_loading_dialog_layout = com.pelvorix.android.pop.R.layout.search_loading_dialog_layout;
        public static final int search_buzz_item = com.pelvorix.android.pop.R.layout.search_buzz_item;
        public static final int search_dialog_layout = com.pelvorix.android.pop.R.layout.search_dialog_layout;
        public static final int search_mysearch_item_layout = com.pelvorix.android.pop.R.layout.search_mysearch_item_layout;
    }

    public static final class Str {
        public static final int search_delete_all_records = com.pelvorix.android.pop.R.string.search_delete_all_records;
        public static final int search_delete_all_records_dialog = com.pelvorix.android.pop.R.string.search_delete_all_records_dialog;
        public static final int search_delete_confirm = com.pelvorix.android.pop.R.string.search_delete_confirm;
        public static final int search_delete_cancel = com.pelvorix.android.pop.R.string.search_delete_cancel;
        public static final int search_delete_single_record = com.pelvorix.android.pop.R.string.search_delete_single_record;
    }

    public static final class Drawable2 {
        public static final int v2_default_icon = com.pelvorix.android.pop.R.drawable.v2_default_icon;
        public static final int search_engines_popup_drawable = com.pelvorix.android.pop.R.drawable.search_engines_popup_drawable;
        public static final int search_mobile_enable = com.pelvorix.android.pop.R.drawable.search_mobile_enable;
        public static final int search_wlan_enable = com.pelvorix.android.pop.R.drawable.search_wlan_enable;
        public static final int search_item_all_corners_drawable = com.pelvorix.android.pop.R.drawable.search_item_all_corners_drawable;
        public static final int search_item_top_two_drawable = com.pelvorix.android.pop.R.drawable.search_item_top_two_drawable;
        public static final int search_item_bottom_two_drawable = com.pelvorix.android.pop.R.drawable.search_item_bottom_two_drawable;
        public static final int search_item_none_drawable = com.pelvorix.android.pop.R.drawable.search_item_none_drawable;
        public static final int search_history_icon = com.pelvorix.android.pop.R.drawable.search_history_icon;
        public static final int search_buzz_item = com.pelvorix.android.pop.R.drawable.search_buzz_item;
        public static final int search_buzz_item2 = com.pelvorix.android.pop.R.drawable.search_buzz_item2;
        public static final int search_buzz_item3 = com.pelvorix.android.pop.R.drawable.search_buzz_item3;
        public static final int search_buzz_item6 = com.pelvorix.android.pop.R.drawable.search_buzz_item6;
        public static final int search_buzz_item7 = com.pelvorix.android.pop.R.drawable.search_buzz_item7;
    }

    public static final class Dimen {
        public static final int yahoo_ad_card_image_margin = com.pelvorix.android.pop.R.dimen.yahoo_ad_card_image_margin;
        public static final int yahoo_ad_card_margin = com.pelvorix.android.pop.R.dimen.yahoo_ad_card_margin;
        public static final int yahoo_ad_card_difference = com.pelvorix.android.pop.R.dimen.yahoo_ad_card_difference;
        public static final int yahoo_popupwindow_height = com.pelvorix.android.pop.R.dimen.yahoo_popupwindow_height;
        public static final int search_engines_dialog_margin_top = com.pelvorix.android.pop.R.dimen.search_engines_dialog_margin_top;
        public static final int yahoo_search_dialog_margin = com.pelvorix.android.pop.R.dimen.yahoo_search_dialog_margin;
        public static final int yahoo_search_buzz_item_margin_bottom_normal = com.pelvorix.android.pop.R.dimen.yahoo_search_buzz_item_margin_bottom_normal;
        public static final int yahoo_search_buzz_item_margin_bottom = com.pelvorix.android.pop.R.dimen.yahoo_search_buzz_item_margin_bottom;
        public static final int yahoo_search_buzz_item_margin_right = com.pelvorix.android.pop.R.dimen.yahoo_search_buzz_item_margin_right;
        public static final int yahoo_search_buzz_item_padding = com.pelvorix.android.pop.R.dimen.yahoo_search_buzz_item_padding;
        public static final int yahoo_search_buzz_item_height = com.pelvorix.android.pop.R.dimen.yahoo_search_buzz_item_height;
    }

    public static final class Style {
        public static final int SearchEnginesDialog = com.pelvorix.android.pop.R.style.SearchEnginesDialog;
        public static final int FullHeightDialog = com.pelvorix.android.pop.R.style.FullHeightDialog;
        public static final int Loading_Dialog_Fullscreen = com.pelvorix.android.pop.R.style.Loading_Dialog_Fullscreen;
        public static final int SearchBuzzItemNormal = com.pelvorix.android.pop.R.style.SearchBuzzItemNormal;
        public static final int SearchBuzzItemWhite = com.pelvorix.android.pop.R.style.SearchBuzzItemWhite;
    }

    public static final class styleable {
        public static final int[] TaboolaView = com.pelvorix.android.pop.R.styleable.TaboolaView;
        public static final int TaboolaView_pageType = com.pelvorix.android.pop.R.styleable.TaboolaView_pageType;
        public static final int TaboolaView_targetType = com.pelvorix.android.pop.R.styleable.TaboolaView_targetType;
        public static final int TaboolaView_pageUrl = com.pelvorix.android.pop.R.styleable.TaboolaView_pageUrl;
        public static final int TaboolaView_autoResizeHeight = com.pelvorix.android.pop.R.styleable.TaboolaView_autoResizeHeight;
        public static final int TaboolaView_scrollEnabled = com.pelvorix.android.pop.R.styleable.TaboolaView_scrollEnabled;
        public static final int TaboolaView_itemClickEnabled = com.pelvorix.android.pop.R.styleable.TaboolaView_itemClickEnabled;
        public static final int TaboolaView_mode = com.pelvorix.android.pop.R.styleable.TaboolaView_mode;
        public static final int TaboolaView_publisher = com.pelvorix.android.pop.R.styleable.TaboolaView_publisher;
        public static final int TaboolaView_placement = com.pelvorix.android.pop.R.styleable.TaboolaView_placement;
        public static final int TaboolaView_page_type = com.pelvorix.android.pop.R.styleable.TaboolaView_page_type;
        public static final int TaboolaView_target_type = com.pelvorix.android.pop.R.styleable.TaboolaView_target_type;
        public static final int TaboolaView_url = com.pelvorix.android.pop.R.styleable.TaboolaView_url;
        public static final int TaboolaView_auto_resize_height = com.pelvorix.android.pop.R.styleable.TaboolaView_auto_resize_height;
        public static final int TaboolaView_scroll_enabled = com.pelvorix.android.pop.R.styleable.TaboolaView_scroll_enabled;
        public static final int TaboolaView_item_click_enabled = com.pelvorix.android.pop.R.styleable.TaboolaView_item_click_enabled;
    }
}
