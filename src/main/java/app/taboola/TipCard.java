/*
 * Reads the count text from the card JSON when it is built; setCount replaces it in memory, and
 * TipCardType shows it.
 */
package app.taboola;

import org.json.JSONObject;

/** A tip card: a text with a count the user can raise once a day. */
public class TipCard extends Card {
    private String count;

    public TipCard(String pageKey, JSONObject json) {
        super(pageKey, json);
        count = text("count");
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
