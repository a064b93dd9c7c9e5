/*
 * Forwards an event to the statistics manager, turning the value into text.
 */
package app.taboola;

import android.content.Context;

import com.pelvorix.android.statistics.StatisticsManager;

/** Reports a usage event, a key with a value (a text, a JSON object, ...), to the app's statistics. */
public class StatsReporter {
    public static void report(Context context, String key, Object value) {
        // String.valueOf makes a null value the text "null" and any other object its toString,
        // e.g. a JSON object's JSON text.
        StatisticsManager.getInstance().reportEvent(key, String.valueOf(value));
    }
}
