/*
 * Times one task per thread with a ThreadLocal: start records it, and end clears it and logs the
 * elapsed uptime when debug logging is on.
 */
package app.taboola;

import android.os.SystemClock;

/**
 * Keeps the id and start time of the task running on each thread, and logs how long it took.
 */
public class TaskTracker {
    private static final ThreadLocal<long[]> current = new ThreadLocal<>();

    public static void start(int id) {
        // Stored as [id, start]; a second start on the same thread overwrites the first.
        current.set(new long[]{id, SystemClock.uptimeMillis()});
    }

    public static void end() {
        long[] task = current.get();
        // Removing before logging clears the slot even when logging is off; end without start logs
        // nothing.
        current.remove();
        if (task != null && LogConfig.debug) {
            Logger.d("task " + task[0] + " ended after " + (SystemClock.uptimeMillis() - task[1]) + " ms");
        }
    }
}
