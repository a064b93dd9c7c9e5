/*
 * Turns the stored favorite keys, in their stored order, into grid items. A key the tools list
 * knows becomes a tool item; any other key is taken as a package name and becomes an app item for
 * that package's launcher activity.
 */
package app.taboola;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.daldato.lazyswipe.LazySwipeApp;

import java.util.ArrayList;
import java.util.List;

/** The favorites grid: the stored favorite keys, each a tool or an app's package. */
public class FavoriteDataSource implements DataSource {
    @Override
    public List<SwipeItem> loadItems() {
        PackageManager pm = LazySwipeApp.getInstance().getAppContext().getPackageManager();
        List<String> tools = new ToolsDataSource().getActionKeys();
        List<SwipeItem> items = new ArrayList<SwipeItem>();
        for (String key : Preferences.getInstance().getFavoriteList()) {
            // Tools are checked first, so a key that names a tool is never looked up as a package.
            if (tools.contains(key)) {
                items.add(ToolsDataSource.createItem(key));
                continue;
            }
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(key);
            List<ResolveInfo> found = pm.queryIntentActivities(launcher, 0);
            // A package with no launcher activity is skipped but stays in the favorites; with
            // several, the first found is used.
            if (!found.isEmpty()) {
                items.add(RecentDataSource.appItem(pm, found.get(0)));
            }
        }
        return items;
    }
}
