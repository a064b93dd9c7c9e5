/*
 * Sets and clears the single route that the statistics manager attaches to events.
 */
package app.taboola;

import android.content.Context;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

/** Tracks one route: while it runs, every statistics event reported carries it. */
public class TraceRouteTracker {
    public static void start(Context context, int type, TraceRoute route) {
        // Starting a second route replaces the first; stop clears it by setting null.
        StatisticsManager.getInstance().setTraceRoute(route);
    }

    public static void stop() {
        StatisticsManager.getInstance().setTraceRoute(null);
    }
}
