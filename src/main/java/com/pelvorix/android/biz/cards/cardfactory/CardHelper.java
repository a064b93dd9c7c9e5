/*
 * Saves a card's count string in AppSettings under card_count_ plus the card id, and copies saved
 * counts back onto tip and topic cards after a load. Only TipCard and TopicCard have counts; every
 * other card is skipped in both directions.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import com.pelvorix.android.pop.AppSettings;

import java.util.List;

import app.taboola.Card;
import app.taboola.TipCard;
import app.taboola.TopicCard;

/** Keeps the counts that tip and topic cards show, by card id, across loads. */
public class CardHelper {
    private static final String COUNT_KEY = "card_count_";

    /** Saves the card's count. */
    public static void updateCard(Card card, CardActionListener listener) {
        String count = getCount(card);
        // A card without a count leaves any stored value as it was.
        if (count != null) {
            AppSettings.getInstance().putString(COUNT_KEY + card.getId(), count);
        }
    }

    /** Gives freshly loaded tip and topic cards the counts saved for them. */
    public static void restoreCounts(List<Card> cards, CardActionListener listener) {
        for (Card card : cards) {
            String count = AppSettings.getInstance().getString(COUNT_KEY + card.getId(), null);
            // A card never saved keeps the count it was loaded with.
            if (count == null) {
                continue;
            }
            if (card instanceof TipCard) {
                ((TipCard) card).setCount(count);
            } else if (card instanceof TopicCard) {
                ((TopicCard) card).setCount(count);
            }
        }
    }

    private static String getCount(Card card) {
        if (card instanceof TipCard) {
            return ((TipCard) card).getCount();
        } else if (card instanceof TopicCard) {
            return ((TopicCard) card).getCount();
        }
        return null;
    }
}
