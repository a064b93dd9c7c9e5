/*
 * All tasks share one static single-thread executor, so they run in the order submitted and a slow
 * task holds up every later one.
 */
package com.pelvorix.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread, one task after another. */
public class TaskExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
