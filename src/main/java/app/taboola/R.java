package app.taboola;

/** The app's resources under the names this package uses; the values are those of the generated R. */
public final class R {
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
