/*
 * A FrameLayout that only carries the log key it was built with; the key is fixed for the view's
 * life.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.widget.FrameLayout;

/** The view of a log page on the main screen, known by its log key. */
public class LogPageView extends FrameLayout {
    private final String logKey;

    public LogPageView(Context context, String logKey) {
        super(context);
        this.logKey = logKey;
    }

    public String getLogKey() {
        return logKey;
    }
}
