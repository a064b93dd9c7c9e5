/*
 * Holds a rate card built from a page key and its JSON, parsed by Card.
 */
package app.taboola;

import org.json.JSONObject;

/** A "rate" card: the common card texts and its action button. */
public class RateCard extends Card {
    public RateCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }
}
