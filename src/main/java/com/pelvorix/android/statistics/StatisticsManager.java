/*
 * A process-wide singleton. Every reportEvent form ends in record(), which is synchronized
 * together with getEvents, setTraceRoute and recordEventOnce, so events from any thread enter the
 * list one at a time. The list only grows for the life of the process.
 */
package com.pelvorix.android.statistics;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the app's usage events. Each event is logged and kept, in the order reported, as
 * "key" or "key:value".
 */
public class StatisticsManager {
    private static final String TAG = "Statistics";
    private static final StatisticsManager instance = new StatisticsManager();
    private final List<String> events = new ArrayList<>();

    public static StatisticsManager getInstance() {
        return instance;
    }

    public void reportEvent(String key) {
        record(key);
    }

    public void reportEvent(String key, String value) {
        // A null value is kept as the text "null", e.g. "key:null".
        record(key + ":" + value);
    }

    public void reportEvent(String key, JSONObject value) {
        record(key + ":" + value);
    }

    /** The events reported so far. */
    public synchronized List<String> getEvents() {
        // Returns a copy, so callers can read it while new events are added.
        return new ArrayList<>(events);
    }

    private synchronized void record(String event) {
        // The stored entry gets the route appended, e.g. "swipe_open:menu route=A>B", but the log
        // line shows the event without it.
        events.add(traceRoute == null ? event : event + " route=" + traceRoute);
        Log.i(TAG, event);
    }

    private TraceRoute traceRoute;

    /** While a route is set, each event reported carries it; null ends it. */
    public synchronized void setTraceRoute(TraceRoute route) {
        traceRoute = route;
    }

    private final java.util.Set<String> onceEvents = new java.util.HashSet<>();

    /** Reports key:value the first time only, for the life of the process. */
    public synchronized void recordEventOnce(String key, String value) {
        // Set.add returns false for a pair already seen, so a repeat is dropped.
        if (onceEvents.add(key + ":" + value)) {
            reportEvent(key, value);
        }
    }
}
