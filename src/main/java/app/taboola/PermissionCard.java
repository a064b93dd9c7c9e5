/*
 * Passes its page key and JSON to Card and adds nothing of its own.
 */
package app.taboola;

import org.json.JSONObject;

/** A "permission" card: the common card texts and its action button. */
public class PermissionCard extends Card {
    public PermissionCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }
}
