/*
 * A swipe item for adding favorites. It reports itself as steady so that editing leaves it in
 * place, and it can drop its icon's callback.
 */
package app.taboola;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/** The entry that adds a favorite; it stays in place while editing. */
public class AddItem extends SwipeItem {
    public AddItem(String key, CharSequence label, Drawable icon, Intent intent) {
        super(key, label, icon, intent);
    }

    @Override
    public boolean isSteady() {
        return true;
    }

    /** Drops the icon when the menu leaves the window. */
    public void release() {
        if (getIcon() != null) {
            // Clearing the callback stops the drawable from holding a reference to the view it
            // last drew into.
            getIcon().setCallback(null);
        }
    }
}
