/*
 * Builds a share card from a page key and its JSON, adding nothing to the base Card.
 */
package app.taboola;

import org.json.JSONObject;

/** A "share" card: the common card texts and its action button. */
public class ShareCard extends Card {
    public ShareCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }
}
