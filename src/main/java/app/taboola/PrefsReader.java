/*
 * Answers whether a named switch is on by reading a boolean from the app's private
 * "lazyswipe_switches" preferences; a key never written reads as false.
 */
package app.taboola;

import android.content.Context;

import com.daldato.lazyswipe.LazySwipeApp;

/** Reads the swipe window's on/off switches (off unless set). */
public class PrefsReader {
    private static final PrefsReader instance = new PrefsReader();

    public static PrefsReader getInstance() {
        return instance;
    }

    public boolean isEnabled(String key) {
        return LazySwipeApp.getInstance().getAppContext().getSharedPreferences("lazyswipe_switches", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }
}
