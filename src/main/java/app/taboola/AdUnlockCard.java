/*
 * Reads the unlock key of an ad unlock card from its config entry; the key is null when it is
 * absent.
 */
package app.taboola;

import org.json.JSONObject;

/** Offers to unlock a feature (its "unlock_key") by watching an ad. */
public class AdUnlockCard extends Card {
    public AdUnlockCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }

    public String getUnlockKey() {
        return text("unlock_key");
    }
}
