/*
 * Wraps one card's JSON config entry and reads each field on request, with defaults for missing
 * fields; a runtime shown flag is kept apart from the JSON.
 */
package app.taboola;

import android.text.TextUtils;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

import org.json.JSONObject;

/**
 * One card of a page, read from its entry in the CMS card config: id, type, style, position
 * (negative: after the other rows), texts, icon, button text, and an optional date range
 * ("start"/"end", yyyy.MM.dd) outside which the card is not valid.
 */
public class Card {
    private final String pageKey;
    protected final JSONObject json;
    private boolean shown;

    public Card(String pageKey, JSONObject json) {
        this.pageKey = pageKey;
        this.json = json;
    }

    protected String text(String key) {
        // An absent key and a JSON null value both give null.
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getId() {
        return text("id");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getStyle() {
        return json.optString("style", "default");
    }

    public int getPosition() {
        // A card without a position gets -1.
        return json.optInt("position", -1);
    }

    public String getTitle() {
        return text("title");
    }

    public String getSummary() {
        return text("summary");
    }

    public String getIconUrl() {
        return text("icon");
    }

    public String getButtonText() {
        return text("button");
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /** A card needs an id, and is valid only inside its date range when it has one. */
    public boolean isValid() {
        // A missing, null or empty id makes the card invalid before any date check.
        if (TextUtils.isEmpty(getId())) {
            return false;
        }
        // The range is checked only when "start" exists, so an entry that has only "end" is not
        // range-checked.
        return !json.has("start") || !CardFactory.isOutsideDateRange(text("start"), text("end"));
    }
}
