/*
 * Reads its link from the card JSON's "url" text; a card whose url is missing or empty counts as
 * unavailable.
 */
package app.taboola;

import android.text.TextUtils;

import org.json.JSONObject;

/** A function or subscribe card: opens its link. */
public class FunctionCard extends Card {
    public FunctionCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }

    public String getUrl() {
        return text("url");
    }

    /** Only a card with a link to open is shown. */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(getUrl());
    }
}
