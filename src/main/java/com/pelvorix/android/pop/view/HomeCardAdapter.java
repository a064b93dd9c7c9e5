/*
 * Adapts the base CardAdapter to a RecyclerView for the home page: each RecyclerView callback
 * forwards to the matching base method. FileExplorerActivity starts loading by passing PAGE_KEY to
 * load(). The holders carry no fields of their own.
 */
package com.pelvorix.android.pop.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardAdapter;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

import java.util.List;

import app.taboola.Card;

/** The home page's card list on the main screen: the CMS cards of "home_page_feed" alone. */
public class HomeCardAdapter extends CardAdapter<Object> {
    public static final String PAGE_KEY = "home_page_feed";

    public HomeCardAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getCardType(position);
    }

    @Override
    public int getItemCount() {
        return countItems();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, String type) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the item view.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public List<Object> loadItems() {
        return null;
    }

    /** Ads arrive after the page: their cards are merged in, and their showing is reported. */
    @Override
    protected void onCardsLoaded(List<Card> loadedCards) {
        // Every loaded card list is passed on for the ad-shown report.
        CardFactory.reportAdShown(loadedCards);
    }
}
