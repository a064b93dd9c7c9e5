/*
 * Reads and writes one boolean, "pending_tip", in the private "lazyswipe" preferences file; it is
 * false until set.
 */
package app.taboola;

import android.content.Context;

import com.daldato.lazyswipe.LazySwipeApp;

/** Whether a tip waits to be shown in the swipe menu. */
public class TipManager {
    private static final TipManager instance = new TipManager();

    public static TipManager getInstance() {
        return instance;
    }

    public boolean hasPendingTip() {
        return LazySwipeApp.getInstance().getAppContext().getSharedPreferences("lazyswipe", Context.MODE_PRIVATE)
                .getBoolean("pending_tip", false);
    }

    public void setPendingTip(boolean pending) {
        // apply updates the in-memory preferences at once, so a following hasPendingTip already
        // sees the new value while the disk write finishes later.
        LazySwipeApp.getInstance().getAppContext().getSharedPreferences("lazyswipe", Context.MODE_PRIVATE).edit()
                .putBoolean("pending_tip", pending).apply();
    }
}
