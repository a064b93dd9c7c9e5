/*
 * Holds a premium card built from a page key and its JSON, all parsing left to Card.
 */
package app.taboola;

import org.json.JSONObject;

/** A "premium" card: the common card texts and its action button. */
public class PremiumCard extends Card {
    public PremiumCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }
}
