/*
 * Exposes a recommend card's link fields and button colours, each read through Card's text() from
 * the card JSON under the key its getter names.
 */
package app.taboola;

import org.json.JSONObject;

/** Recommends an app: its market page or link, and a button in its own colours. */
public class RecommendCard extends Card {
    public RecommendCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }

    public String getUrl() {
        return text("url");
    }

    public String getPackageName() {
        return text("package");
    }

    public String getMarketUrl() {
        return text("market_url");
    }

    public String getButtonColor() {
        return text("button_color");
    }

    public String getButtonTextColor() {
        return text("button_text_color");
    }
}
