/*
 * Turns a card and an action into one "card_<action>" event, e.g. "card_click". The event's value
 * is a JSON object of the card's page key, type, style and id.
 */
package com.pelvorix.android.statistics;

import org.json.JSONObject;

import app.taboola.Card;

/** Reports what happens to a card ("show", "click") with its page, type, style and id. */
public class CardStatistics {
    public static void report(Card card, String action) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", card.getPageKey());
            json.put("type", card.getType());
            json.put("style", card.getStyle());
            json.put("id", card.getId());
            StatisticsManager.getInstance().reportEvent("card_" + action, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
