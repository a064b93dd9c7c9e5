/*
 * Shows trending search words on a card, two per row, paging through the supplied TextViews one
 * window at a time. Construction stores the words, trims the window size, inflates the card and
 * shows the first window. The refresh button reports a stat, spins, and shows the next window.
 * Each window starts at a wrapping offset, the same TextView objects move between rows, and a flag
 * alternates the row style on each display. Clicking a word builds a search url and passes it,
 * with the word and region, to the HotwordListener.
 */
package com.duapps.search.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.taboola.AdStatsManager;
import app.taboola.ChannelUtils;
import app.taboola.R.Id;
import app.taboola.R.Layout;
import app.taboola.SearchConfig;
import app.taboola.SearchUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class HotwordsCard extends FrameLayout {

    private Context context;
    private HotwordListener listener;
    private List<TextView> hotwords;
    private String region;
    private View cardView;
    private LinearLayout trendingLayout;
    private ArrayList<TextView> currentList;
    private int offset = 0; // 搜索热点偏移量
    private int rowCount = 8;
    private boolean flipped = true;// 标记时候重新排列style
    private ImageView refreshButton;

    /**
     * Region comes from SearchConfig when it is not given.
     */
    public HotwordsCard(Context context, HotwordListener listener,
            List<TextView> hotwords) {
        this(context, listener, hotwords, SearchConfig.getInstance(context).getRegion());
    }

    public HotwordsCard(Context context, HotwordListener listener,
            List<TextView> hotwords, String region) {
        super(context, null);
        this.listener = listener;
        this.region = region;
        setup(context, hotwords);
    }

    /**
     * Reads the context field, so setup must assign it before calling this; with an empty list the
     * card is inflated but gets no rows and no refresh handler.
     */
    private void initView() {
        cardView = inflate(context, Layout.search_hotwords_card, this);
        if (hotwords != null && hotwords.size() > 0) {
            trendingLayout = (LinearLayout) cardView
                    .findViewById(Id.trending_layout);
            if (trendingLayout.getChildCount() > 0) {
                trendingLayout.removeAllViews();
            }
            refreshButton = (ImageView) cardView
                    .findViewById(Id.search_buzz_refresh);
            // Each tap advances to the next window; the spin is only visual feedback.
            refreshButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdStatsManager.getInstance(context).reportHotwordsRefresh();
                    ObjectAnimator.ofFloat(refreshButton, "rotation", 0,
                            360).setDuration(500).start();
                    showHotwords();
                }
            });
            showHotwords();
        }
    }

    private void setup(Context context, List<TextView> hotwords) {
        this.context = context;
        this.hotwords = hotwords;
        // The hotwords list must not be null, because size() is called before initView checks it.
        // With fewer than 8 hotwords the window is the even number below the size, so no word
        // shows twice on a page: 7 show 6, in 3 rows.
        if (this.hotwords.size() < rowCount) {
            rowCount = this.hotwords.size() / 2 * 2;
        }
        initView();
    }

    /**
     * Fills currentList with rowCount words from offset, wrapping round the list, then advances
     * offset. With 10 words and rowCount 8 the first window is words 0 to 7 and offset becomes 8;
     * the next is 8, 9, 0 to 5 and offset becomes 6.
     */
    private void loadNextWindow() {
        if (currentList == null) {
            currentList = new ArrayList<TextView>();
        }
        currentList.clear();
        int size = hotwords.size();
        for (int i = 0; i < rowCount; i++) {
            currentList.add(hotwords.get((offset + i) % size));
        }
        offset = (offset + rowCount) % size;
    }

    private void showHotwords() {
        loadNextWindow();
        int row = rowCount;
        TextView leftHotword;
        TextView rightHotword;
        trendingLayout.removeAllViews();
        // flipped starts true, so the first display is unflipped and the style change applies on
        // every second display.
        flipped = !flipped;
        // two hotwords per row
        for (int i = 1; i < row; i = i + 2) {
            // i is the right-hand index, so the pairs are (0,1), (2,3) and so on, and (i + 1) / 2
            // is the 1-based row number.
            leftHotword = currentList.get(i - 1);
            rightHotword = currentList.get(i);
            // The same TextViews are reused across windows and a view can have only one parent, so
            // each is detached from its previous row before it joins a new one.
            if (leftHotword.getParent() != null) {
                ((ViewGroup) leftHotword.getParent()).removeView(leftHotword);
            }
            if (rightHotword.getParent() != null) {
                ((ViewGroup) rightHotword.getParent()).removeView(rightHotword);
            }
            // Reattached on every display, which replaces the previous listener.
            setOnclickListener(leftHotword);
            setOnclickListener(rightHotword);
            SearchBuzzItemView searchBuzzItemView = new SearchBuzzItemView(
                    context, leftHotword, rightHotword, row, (i + 1) / 2);
            if (flipped) {
                searchBuzzItemView.setSearchBuzzStyleChange((i + 1) / 2);
            }
            trendingLayout.addView(searchBuzzItemView);
        }
    }

    private void setOnclickListener(final TextView hotword) {
        hotword.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // a tagged hotword carries its own url, others are appended to the search url
                Object o = v.getTag(Id.hotword_item_url_id);
                String url;
                if (o != null) {
                    url = SearchUrlBuilder.buildSearchUrl(context, (String) o);
                } else {
                    // The text is percent-encoded, so "new phone" is appended as new%20phone.
                    url = ChannelUtils.getSearchUrlPrefix(context, region)
                            + Uri.encode(hotword.getText().toString());
                }
                // The listener receives the url, the visible word and this card's region.
                listener.onHotwordClick(url, hotword.getText().toString(), region);
            }
        });
    }
}
