/*
 * Turns every message, whatever its content, into a reload of its widget.
 */
package app.taboola;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Takes the monitor service's messages for one widget on the main thread; a message asks it to reload. */
public class TaboolaWidgetMessagesHandler extends Handler {
    private final TaboolaWidget widget;

    public TaboolaWidgetMessagesHandler(TaboolaWidget widget) {
        // Bound to the main looper so the reload runs on the UI thread, whichever thread sent the
        // message.
        super(Looper.getMainLooper());
        this.widget = widget;
    }

    @Override
    public void handleMessage(Message msg) {
        widget.reload();
    }
}
