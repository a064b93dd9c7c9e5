/*
 * Overrides the action text of tip cards.
 */
package app.taboola;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/** The view of a "tip" card: in the fixed styles its button shows the card's count. */
public class TipCardType extends BaseCardType {
    public TipCardType(String style) {
        super("tip", style);
    }

    @Override
    protected String getActionText(Card card) {
        // Only a TipCard in a fixed style shows its count; other styles or card classes keep the
        // base action text.
        if (CardFactory.isFixedStyle(style) && card instanceof TipCard) {
            return ((TipCard) card).getCount();
        }
        return super.getActionText(card);
    }
}
