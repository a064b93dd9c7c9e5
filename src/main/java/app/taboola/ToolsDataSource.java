/*
 * Builds the four tool grid items from a fixed key list, each with an icon and, for search and
 * camera, a launch intent.
 */
package app.taboola;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tools grid: web search, camera, flashlight and the slot machine. */
public class ToolsDataSource implements DataSource {
    /**
     * Arrays.asList gives a fixed-size list, and getActionKeys returns it directly, so callers
     * cannot add or remove keys.
     */
    private static final List<String> KEYS = Arrays.asList("search", "camera", "flashlight", "slotmachine");

    public List<String> getActionKeys() {
        return KEYS;
    }

    @Override
    public List<SwipeItem> loadItems() {
        List<SwipeItem> items = new ArrayList<SwipeItem>();
        for (String key : KEYS) {
            items.add(createItem(key));
        }
        return items;
    }

    /**
     * The key doubles as the item's label.
     */
    static SwipeItem createItem(String key) {
        Context context = LazySwipeApp.getInstance().getAppContext();
        // flashlight and slotmachine get no intent, so SwipeItem.onClick does nothing for them;
        // slotmachine only swaps the icon.
        Intent intent = null;
        int icon = R.drawable.tools_icon;
        if ("search".equals(key)) {
            intent = new Intent(Intent.ACTION_WEB_SEARCH);
        } else if ("camera".equals(key)) {
            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        } else if ("slotmachine".equals(key)) {
            icon = R.drawable.duapp_icon_777;
        }
        return new SwipeItem(key, key, context.getResources().getDrawable(icon), intent);
    }
}
