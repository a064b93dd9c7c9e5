/*
 * Binds a recommend card's title, summary and icon through CardFactory, then binds its button when
 * the card is a RecommendCard.
 */
package app.taboola;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/** The view of a "recommend" card: its button in the card's own colours. */
public class RecommendCardType extends BaseCardType {
    public RecommendCardType(String style) {
        super("recommend", style);
    }

    @Override
    public void bindView(View view, Card card, Context context, int position, RecyclerView.Adapter adapter) {
        CardFactory.setTitle(view, card.getTitle());
        CardFactory.setSummary(view, card.getSummary());
        CardFactory.loadIconOnly(view, card.getIconUrl());
        // Other Card subclasses still get texts and icon but no button; listener and style are the
        // fields inherited from BaseCardType.
        if (card instanceof RecommendCard) {
            CardFactory.bindRecommendButton(context, view, card, (RecommendCard) card, listener, style);
        }
    }
}
