/*
 * Keeps one instance per application context and reads each setting from the "search_config"
 * preferences at call time, so a value written under KEY_REGION or KEY_SUGGESTION_URL takes effect
 * on the next read.
 */
package app.taboola;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The search UI's settings, kept in shared preferences: the hotwords' region (by default the
 * device's country) and the suggestion server's URL, which the typed words follow (by default the
 * system property "search.suggestion.url", else the public server).
 */
public class SearchConfig {
    private static final String PREFS_NAME = "search_config";
    public static final String KEY_REGION = "region";
    public static final String KEY_SUGGESTION_URL = "suggestion_url";
    private static final String DEFAULT_SUGGESTION_URL = "https://ssmsp-m.ask.com/query?hi=0&num=6&q=";
    private static SearchConfig instance;
    private final Context app;
    private final SharedPreferences prefs;

    private SearchConfig(Context context) {
        app = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SearchConfig getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A call with a different application context replaces the instance, so the preferences
        // belong to the newest one.
        if (instance == null || instance.app != app) {
            instance = new SearchConfig(app);
        }
        return instance;
    }

    public String getRegion() {
        // Lowercased with Locale.ROOT so the result ignores locale case rules; a device set to
        // en_US gives "us".
        return prefs.getString(KEY_REGION, Locale.getDefault().getCountry().toLowerCase(Locale.ROOT));
    }

    public String getSuggestionUrl() {
        // A stored value wins, then the system property, then the built-in default.
        return prefs.getString(KEY_SUGGESTION_URL,
                System.getProperty("search.suggestion.url", DEFAULT_SUGGESTION_URL));
    }
}
