/*
 * Caches the screen height in pixels in a static field once a view's posted runnable runs, and
 * hands it to the caller's listener.
 */
package app.taboola;

import android.content.Context;
import android.view.View;

/** The tallest widget the device draws: the screen height, once a view has been laid out. */
public class WidgetSizing {
    /**
     * Zero until measureMaxHeight's runnable has run; shared by every caller.
     */
    private static int maxHeight;

    /**
     * The context is not consulted; the cached value is returned as is.
     */
    public static int getMaxHeight(Context context) {
        return maxHeight;
    }

    public static void measureMaxHeight(final View view, final ParentViewListener listener) {
        // Posting defers the read until the view's message queue runs it, so the listener is
        // called later on the UI thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                maxHeight = view.getResources().getDisplayMetrics().heightPixels;
                listener.run(maxHeight);
            }
        });
    }

    public interface ParentViewListener {
        void run(int maxHeight);
    }
}
