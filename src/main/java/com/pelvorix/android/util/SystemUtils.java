/*
 * Two static helpers: a test-monkey check through ActivityManager, and a poster that queues tasks
 * on the main Looper.
 */
package com.pelvorix.android.util;

import android.app.ActivityManager;

public class SystemUtils {
    /** The guide pages are skipped when the device is driven by a test monkey. */
    public static boolean isGuideDisabled() {
        return ActivityManager.isUserAMonkey();
    }

    /** Runs the task on the main thread, after what is already queued there. */
    public static void runOnUiThread(Runnable task) {
        // A new Handler bound to the main Looper is made on each call; the task runs later even
        // when called from the main thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
    }
}
