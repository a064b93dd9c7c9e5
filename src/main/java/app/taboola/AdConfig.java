/*
 * Reads ad settings from the shared app settings, passing def on as the fallback for a key that
 * has no value.
 */
package app.taboola;

import com.pelvorix.android.pop.AppSettings;

/** Ad settings, kept in the app's settings under their keys. */
public class AdConfig {
    /** Minutes during which admob ads stay hidden after the user removed one. */
    public static final String KEY_ADMOB_COOLDOWN_MINUTES = "ad_admob_cooldown_minutes";

    public static int getInt(String key, int def) {
        return AppSettings.getInstance().getInt(key, def);
    }
}
