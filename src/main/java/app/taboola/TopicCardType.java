/*
 * Overrides the action text of topic cards.
 */
package app.taboola;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/** The view of a "topic" card: in the fixed styles its button shows the card's count. */
public class TopicCardType extends BaseCardType {
    public TopicCardType(String style) {
        super("topic", style);
    }

    @Override
    protected String getActionText(Card card) {
        // The count is used only for a TopicCard in a fixed style; otherwise the base type chooses
        // the text.
        if (CardFactory.isFixedStyle(style) && card instanceof TopicCard) {
            return ((TopicCard) card).getCount();
        }
        return super.getActionText(card);
    }
}
