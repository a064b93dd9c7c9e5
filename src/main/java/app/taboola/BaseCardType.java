/*
 * Binds a card to a layout chosen by its normalized style; subclasses extend bindView and may
 * change the action button's text through getActionText.
 */
package app.taboola;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/**
 * The view of one card type in one style: the style picks the layout, and binding fills the
 * card's title, summary, icon, action button and dismiss view.
 */
public class BaseCardType {
    private final String type;
    protected final String style;
    protected CardClickListener listener;

    protected BaseCardType(String type, String style) {
        this.type = type;
        // The style is normalized once here, so the layout and every binding use the same value.
        this.style = CardFactory.normalizeStyle(style);
    }

    public String getType() {
        return type;
    }

    public View createView(ViewGroup parent, Context context) {
        // Inflated without attaching; the list attaches the view itself.
        return LayoutInflater.from(context).inflate(CardFactory.getStyleLayoutRes(style), parent, false);
    }

    public void setClickListener(CardClickListener listener) {
        this.listener = listener;
    }

    public void bindView(View view, Card card, Context context, int position, RecyclerView.Adapter adapter) {
        CardFactory.setTitle(view, card.getTitle());
        CardFactory.setSummary(view, card.getSummary());
        CardFactory.loadIconOnly(view, card.getIconUrl());
        // The click listener must be set before binding, because its current value is handed over
        // here.
        CardFactory.bindDismissClick(view, card, listener, style);
        CardFactory.bindActionButton(view, card, listener, getActionText(card), style);
    }

    /**
     * Subclasses override this to change the button's text; by default it is the config's button
     * text.
     */
    protected String getActionText(Card card) {
        return card.getButtonText();
    }
}
