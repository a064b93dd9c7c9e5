/*
 * Keeps a per-widget map of reported state (placement, HTML, attached flag and free keys) in a
 * single process-wide instance. A widget must be registered before its other calls count: every
 * update first looks its id up and is dropped when it is absent. All methods are synchronized on
 * the instance, so widgets on different threads can report at once.
 */
package app.taboola;

import android.content.Context;
import android.os.Messenger;

import java.util.HashMap;
import java.util.Map;

/**
 * The client of the Taboola monitor service, a separate debugging app. It is only made when
 * com.taboola.android.utils.d finds that app; it keeps what the widgets tell it.
 */
public class ServiceInterface {
    private static ServiceInterface instance;
    private final String client;
    /**
     * Widget id to that widget's key/value state.
     */
    private final Map<String, Map<String, String>> states = new HashMap<>();

    private ServiceInterface(String client) {
        this.client = client;
    }

    /**
     * Only the first call's client is kept; later arguments are ignored once the instance exists.
     */
    public static synchronized ServiceInterface getInstance(String client) {
        if (instance == null) {
            instance = new ServiceInterface(client);
        }
        return instance;
    }

    public void init(Context context) {
    }

    public synchronized void registerWidget(String widgetId, String placement, Messenger messenger) {
        // A fresh map replaces any earlier state of the same id, so registering again forgets its
        // HTML and attached flag.
        Map<String, String> state = new HashMap<>();
        state.put("Placement", placement);
        states.put(widgetId, state);
    }

    public synchronized void updatePlacement(String widgetId, String placement) {
        if (states.containsKey(widgetId)) {
            states.get(widgetId).put("Placement", placement);
        }
    }

    public synchronized void sendHtml(String widgetId, String html) {
        if (states.containsKey(widgetId)) {
            states.get(widgetId).put("Html", html);
        }
    }

    public synchronized void onWidgetAttached(String widgetId) {
        if (states.containsKey(widgetId)) {
            states.get(widgetId).put("Attached", "true");
        }
    }

    public synchronized void onWidgetDetached(String widgetId) {
        if (states.containsKey(widgetId)) {
            states.get(widgetId).put("Attached", "false");
        }
    }

    public synchronized void updateState(String widgetId, Map<String, String> state) {
        if (states.containsKey(widgetId)) {
            // putAll overwrites the keys it shares with the stored state, "Placement" included.
            states.get(widgetId).putAll(state);
        }
    }
}
