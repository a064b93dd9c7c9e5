/*
 * Queues tasks onto one shared single-thread executor, so they run one at a time in the order
 * submitted.
 */
package app.taboola;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs background work of the swipe window on one worker thread. */
public class TaskExecutor {
    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
