package app.taboola;

import com.daldato.lazyswipe.LazySwipeApp;

/** Whether a tip waits to be shown in the swipe menu. */
public class TipManager {
    private static final TipManager instance = new TipManager();

    public static TipManager getInstance() {
        return instance;
    }

    public boolean hasPendingTip() {
        return LazySwipeApp.getInstance().getAppContext().getSharedPreferences("lazyswipe", 0)
                .getBoolean("pending_tip", false);
    }

    public void setPendingTip(boolean pending) {
        LazySwipeApp.getInstance().getAppContext().getSharedPreferences("lazyswipe", 0).edit()
                .putBoolean("pending_tip", pending).apply();
    }
}
