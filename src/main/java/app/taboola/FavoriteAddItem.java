/*
 * Builds the favorites grid's trailing add entry from its fixed key, a "+" label and the add icon
 * drawable.
 */
package app.taboola;

import android.content.Context;

import com.daldato.lazyswipe.R;

/** The "add" entry at the end of the favorites grid; its click goes to the OnSwipeMenuItemClickListener. */
public class FavoriteAddItem extends AddItem {
    public FavoriteAddItem(Context context) {
        super("favorite_app_add", "+", context.getResources().getDrawable(R.drawable.favorite_add_icon), null);
    }
}
