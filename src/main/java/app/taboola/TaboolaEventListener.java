/*
 * Callbacks for item clicks, with the URL and whether it is organic, and for widget height
 * changes.
 */
package app.taboola;

/** Item clicks and resizes of a TaboolaWidget; onItemClick returns false to keep an organic item from opening. */
public interface TaboolaEventListener {
    boolean onItemClick(String url, boolean organic);

    void onResize(TaboolaWidget widget, int height);
}
