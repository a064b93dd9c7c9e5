/*
 * Reports a widget's load: the widget on success, a reason text on failure.
 */
package app.taboola;

/** The load result of a TaboolaWidget. */
public interface TaboolaLoadListener {
    void onAdReceived(TaboolaWidget widget);

    void onAdFailed(String reason);
}
