/*
 * Reads the count text from the card JSON when it is built; setCount replaces it in memory, and
 * TopicCardType shows it on the button.
 */
package app.taboola;

import org.json.JSONObject;

/** A topic card: a topic with a count the user can raise once a day. */
public class TopicCard extends Card {
    private String count;

    public TopicCard(String pageKey, JSONObject json) {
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
