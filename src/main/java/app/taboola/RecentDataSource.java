/*
 * Builds swipe items from the apps the package manager lists for the launcher intent, keeping the
 * first nine in the order it returns them.
 */
package app.taboola;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.daldato.lazyswipe.LazySwipeApp;

import java.util.ArrayList;
import java.util.List;

/** The recent grid: up to nine launchable apps. */
public class RecentDataSource implements DataSource {
    @Override
    public List<SwipeItem> loadItems() {
        Context context = LazySwipeApp.getInstance().getAppContext();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<SwipeItem> items = new ArrayList<SwipeItem>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // Checks before adding, so at most nine items are returned; fewer apps give a shorter
            // list, and none gives an empty one.
            if (items.size() == 9) {
                break;
            }
            items.add(appItem(pm, info));
        }
        return items;
    }

    /**
     * Builds an explicit launcher intent naming the resolved activity's package and class, so a
     * tap opens that exact activity; label and icon come from the package manager.
     */
    static SwipeItem appItem(PackageManager pm, ResolveInfo info) {
        String pkg = info.activityInfo.packageName;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(pkg, info.activityInfo.name);
        return new SwipeItem(pkg, info.loadLabel(pm), info.loadIcon(pm), intent);
    }
}
