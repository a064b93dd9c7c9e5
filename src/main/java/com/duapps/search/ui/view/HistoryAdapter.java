/*
 * Adapts a list of search-history items for a list view, drawing each row from the history item
 * layout. A last item with an empty keyword is drawn as a centred "delete all records" row with
 * its icon and arrow hidden. Each row's background is chosen by its position, so the rows read as
 * one rounded block.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.taboola.R.Drawable2;
import app.taboola.R.Id;
import app.taboola.R.Layout;
import app.taboola.R.Str;
import app.taboola.SearchItem;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private List<SearchItem> items;

    /**
     * The list is held by reference, so later changes to it show up on the next redraw.
     */
    public HistoryAdapter(Context context, List<SearchItem> items) {
        this.context = context;
        this.items = items;
    }

    public SearchItem getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Replaces the whole list and asks attached views to redraw.
     */
    public void setRecords(List<SearchItem> history) {
        this.items = history;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(Layout.search_history_item_layout, null);
        TextView textView = ((TextView) v
                .findViewById(Id.search_history_item_text));
        // an empty last entry is the "delete all records" row
        if (position == getCount() - 1
                && "".equals(getItemAt(position).getKeyword())) {
            v.findViewById(Id.icon).setVisibility(View.GONE);
            v.findViewById(Id.up).setVisibility(View.GONE);
            textView.setText(context.getResources().getString(
                    Str.search_delete_all_records));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            textView.setText(getItemAt(position).getKeyword());
        }
        // One row gets all corners rounded; otherwise the first row gets the top corners, the last
        // the bottom, and the rest none. Three rows give top, none, bottom. A lone empty-keyword
        // item becomes the delete-all row with all corners rounded.
        if (getCount() == 1 && position == 0) {
            v.setBackgroundDrawable(context.getResources().getDrawable(
                    Drawable2.search_item_all_corners_drawable));
        } else if (position == 0) {
            v.setBackgroundDrawable(context.getResources().getDrawable(
                    Drawable2.search_item_top_two_drawable));
        } else if (position == getCount() - 1) {
            v.setBackgroundDrawable(context.getResources().getDrawable(
                    Drawable2.search_item_bottom_two_drawable));
        } else {
            v.setBackgroundDrawable(context.getResources().getDrawable(
                    Drawable2.search_item_none_drawable));
        }
        return v;
    }
}
