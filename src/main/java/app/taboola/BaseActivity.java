/*
 * The base of the screens. onCreate checks the storage permission and collects the screen's menu
 * actions, onPostCreate turns on the up button, and onCreateOptionsMenu adds the collected actions
 * to the menu.
 */
package app.taboola;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.permission.runtime.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' base: an AppCompat activity with a toolbar set up by the screen, an up button that
 * goes back, the theme helpers and the menu actions a screen adds in addMenuItems. A screen is ready
 * when the app may use storage; one that is not ready closes.
 */
public class BaseActivity extends AppCompatActivity {
    private final List<MenuAction> menuActions = new ArrayList<>();
    private boolean ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked once per creation. A screen without the permission finishes, and subclasses can
        // test isReady to skip their own setup.
        ready = PermissionUtils.hasPermissions(this);
        if (!ready) {
            finish();
        }
        // Runs even when the screen is finishing, so a subclass's addMenuItems must not rely on
        // the screen being ready.
        addMenuItems(menuActions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (ready && getSupportActionBar() != null) {
            // Runs in onPostCreate, after the subclass's onCreate, so a toolbar that onCreate
            // installed is already the support action bar here.
            setupActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean isReady() {
        return ready;
    }

    protected ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    protected ActionBar setupActionBar() {
        return getActionBarCompat();
    }

    /**
     * Hook for subclasses to add actions. It is called from onCreate, before the options menu is
     * built.
     */
    protected void addMenuItems(List<MenuAction> actions) {
    }

    public ThemeManager getThemeManager() {
        return ThemeManager.getInstance();
    }

    public ThemeManager getThemeHelper() {
        return ThemeManager.getInstance();
    }

    public android.content.Context getThemedContext() {
        return this;
    }

    public int getIconTint() {
        return getColor(R.color.transfer_icon_tint);
    }

    public Drawable getNavigationIcon() {
        return getDrawable(R.drawable.ic_actionbar_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (MenuAction action : menuActions) {
            MenuItem item = menu.add(action.titleRes).setIcon(action.iconRes).setEnabled(action.enabled)
                    .setOnMenuItemClickListener(action.listener);
            // Every action shows in the bar when there is room, and in the overflow menu
            // otherwise.
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
