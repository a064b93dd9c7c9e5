/*
 * Backs one swipe menu grid with a list of SwipeItems and builds each cell as a styled TextView.
 * Edits go through removeItem and addItem, which change the list and refresh the grid;
 * requestRemove only asks the GridAdapterListener, which decides whether the item goes.
 */
package app.taboola;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The items of one swipe menu grid, each shown as its icon over its label. */
public class GridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list itself, not a copy, so the adapter's edits show in it and changes made
     * elsewhere need notifyDataSetChanged.
     */
    private List<SwipeItem> items;
    private GridAdapterListener listener;

    public GridAdapter(Context context, List<SwipeItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<SwipeItem> getItems() {
        return items;
    }

    public void setItems(List<SwipeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    public void addItem(SwipeItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /** Asks the listener to remove the item at index, when it allows removing. */
    public void requestRemove(int index) {
        // This method never changes the list; onItemRemoved may do so, for example through
        // removeItem.
        if (listener != null && listener.canRemove()) {
            listener.onItemRemoved(index);
        }
    }

    public void setGridAdapterListener(GridAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a removal the later items take new ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell may still carry another item's text and icon, so every property is set
        // again below.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        SwipeItem item = items.get(position);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(11);
        view.setSingleLine(true);
        view.setText(item.getLabel());
        view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        return view;
    }

    public interface GridAdapterListener {
        void onItemRemoved(int index);

        boolean canRemove();
    }
}
