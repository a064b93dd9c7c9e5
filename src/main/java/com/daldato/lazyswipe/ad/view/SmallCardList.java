/*
 * Stacks several ads as small cards inside one view. Each card is created through AdCardFactory,
 * placed below the previous one, registered for clicks and tagged with its position and source.
 * All the tags are joined into sourceType. The list is built in the constructor via bindData, so a
 * listener passed to setOnClickListener afterwards reaches every card.
 */
package com.daldato.lazyswipe.ad.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dcmobile.AdData;
import com.daldato.lazyswipe.R;
import com.daldato.lazyswipe.ad.ADCardController;
import com.daldato.lazyswipe.ad.AdCardFactory;

import java.util.ArrayList;
import java.util.List;

public class SmallCardList extends AdCardView {

    private ViewGroup container;
    private List<AdData> ads;
    /**
     * Filled in the same order as ads, so index i matches both the card's position and its tag.
     */
    private List<AdCardView> cards = new ArrayList<>();

    public SmallCardList(Context context, List<AdData> ads) {
        super(context);
        this.ads = ads;
        bindData();
    }

    @Override
    protected void initView() {
        // There is no inflated check here; this runs once, from bindData in the constructor.
        container = (ViewGroup) inflate(context, R.layout.swipe_small_card, this);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ads.size(); ++i) {
            AdData data = ads.get(i);
            AdCardView card = AdCardFactory.createCard(context, ADCardController.ADCardType.SWIPESMALLCARD, data, false);
            // The first card keeps its layout defaults. Card i is pushed down by i times the card
            // height plus margin: with 80 px height and 8 px margin, the card at i = 2 gets a 176
            // px top margin.
            if (i != 0) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                int margin = context.getResources().getDimensionPixelSize(R.dimen.swipe_small_ad_card_height)
                        + context.getResources().getDimensionPixelSize(R.dimen.swipe_small_ad_card_margin);
                lp.setMargins(0, margin * i, 0, 0);
                card.setLayoutParams(lp);
            }
            container.addView(card);
            cards.add(card);
            card.registerClick();
            // The tag joins the zero-based position and the ad's source tag with '#', so position
            // 1 gives 1#<sourceTag>.
            card.setClickInfo(i + "#" + data.getSourceTag());
            sb.append(i + "#" + data.getSourceTag() + "&");
        }
        String str = sb.toString();
        // Drops the trailing '&' so the tags read as 0#a&1#b. An empty list leaves sourceType as
        // an empty string.
        if (str.endsWith("&")) {
            str = str.substring(0, str.length() - 1);
        }
        sourceType = str;
    }

    @Override
    protected void handleClick(View v) {
    }

    @Override
    protected void bindData() {
        initView();
    }

    /**
     * The listener is handed to each child card rather than set on this view.
     */
    public void setOnClickListener(final AdCardClickListener listener) {
        if (cards.size() > 0) {
            for (int i = 0; i < cards.size(); ++i) {
                cards.get(i).setAdCardClickListener(listener);
            }
        }
    }
}
