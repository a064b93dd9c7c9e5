/*
 * Holds a grid entry's key, label, icon and optional intent; onClick launches a copy of the intent
 * from the tapped view's context.
 */
package app.taboola;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

/** One entry of a swipe menu grid: a key, a label and an icon; a click starts its intent. */
public class SwipeItem {
    private final String key;
    private final CharSequence label;
    private Drawable icon;
    private final Intent intent;

    public SwipeItem(String key, CharSequence label, Drawable icon, Intent intent) {
        this.key = key;
        this.label = label;
        this.icon = icon;
        this.intent = intent;
    }

    public String getKey() {
        return key;
    }

    public CharSequence getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    /** A steady item keeps its place: it can't be dragged while editing. */
    public boolean isSteady() {
        // Subclasses override this to pin an item; the base item can always be dragged.
        return false;
    }

    public void onClick(View view) {
        // Items without an intent, such as some tools, ignore taps.
        if (intent == null) {
            return;
        }
        try {
            // The copy keeps the stored intent free of the added flag; NEW_TASK lets a
            // non-activity context start it.
            view.getContext().startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // A missing handler is logged by key instead of crashing the tap.
            Logger.w("no activity for " + key);
        }
    }
}
