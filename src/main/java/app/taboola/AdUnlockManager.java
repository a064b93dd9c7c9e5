/*
 * Stores one flag per unlock key in the app settings; a key that was never unlocked reads as
 * locked.
 */
package app.taboola;

import com.pelvorix.android.pop.AppSettings;

/** Which features an ad has unlocked, by unlock key, kept in the app's settings. */
public class AdUnlockManager {
    /**
     * Prefix of each flag's settings key: unlock key x is stored as ad_unlocked_x.
     */
    private static final String KEY_UNLOCKED = "ad_unlocked_";
    private static final AdUnlockManager instance = new AdUnlockManager();

    public static AdUnlockManager getInstance() {
        return instance;
    }

    /** True while the feature is still locked, i.e. its unlock offer stands. */
    public boolean isLocked(String key) {
        return !AppSettings.getInstance().getBoolean(KEY_UNLOCKED + key, false);
    }

    public void unlock(String key) {
        // Nothing here sets the flag back, so an unlock lasts.
        AppSettings.getInstance().putBoolean(KEY_UNLOCKED + key, true);
    }
}
