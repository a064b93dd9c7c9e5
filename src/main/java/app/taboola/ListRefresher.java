/*
 * One shared instance; refresh recreates the explorer activity so it rebuilds its list, and does
 * nothing when getInstance gives null.
 */
package app.taboola;

import com.pelvorix.android.pop.view.FileExplorerActivity;

/** Makes the main screen reload its list, by recreating it when it is open. */
public class ListRefresher {
    private static final ListRefresher instance = new ListRefresher();

    public static ListRefresher getInstance() {
        return instance;
    }

    public void refresh() {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (explorer != null) {
            explorer.recreate();
        }
    }
}
