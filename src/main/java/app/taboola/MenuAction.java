/*
 * Holds an entry's icon and title resources, whether it is enabled (true by default) and its click
 * listener; the setters return this so calls can be chained.
 */
package app.taboola;

import android.view.MenuItem;

/** An action-bar menu entry that a BaseActivity screen adds through addMenuItems. */
public class MenuAction {
    public final int iconRes;
    public final int titleRes;
    public boolean enabled = true;
    public MenuItem.OnMenuItemClickListener listener;

    public MenuAction(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public MenuAction setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public MenuAction setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
