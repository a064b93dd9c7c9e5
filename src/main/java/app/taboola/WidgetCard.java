/*
 * Reads a widget card's JSON through the Card base and decides, from its "widget" field and the
 * swipe manager's state, whether the card should be offered.
 */
package app.taboola;

import com.pelvorix.android.pop.app.swipe.SwipeManager;

import org.json.JSONObject;

/** A widget card: offers a widget of the app, such as the swipe window ("widget": "swipe"). */
public class WidgetCard extends Card {
    public WidgetCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }

    public boolean isSwipeEnabled() {
        // Only the exact, case-sensitive value "swipe" counts, and a missing field simply fails
        // the equals test.
        return "swipe".equals(text("widget"));
    }

    /** The swipe offer is shown only while the swipe window is not yet turned on. */
    public boolean isAvailable() {
        return !isSwipeEnabled() || !SwipeManager.getInstance().isEnabled();
    }
}
