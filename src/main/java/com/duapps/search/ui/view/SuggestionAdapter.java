/*
 * Adapts search suggestions for a list, bolding the typed keyword in each one. setSuggestions
 * stores the keyword and swaps the whole item set, raising one change notification. getView then
 * inflates a row, renders the highlighted text as HTML, marks history-type items with the history
 * icon and picks a background by position.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.taboola.R.Drawable2;
import app.taboola.R.Id;
import app.taboola.R.Layout;
import app.taboola.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends ArrayAdapter<SearchItem> {

    /**
     * Keyword from the latest setSuggestions call, shared by every row.
     */
    private String keyword;
    private Context context;

    public SuggestionAdapter(Context context) {
        super(context, 0, new ArrayList<SearchItem>());
        this.context = context;
    }

    /**
     * Bolds the first case-insensitive match and keeps its original case. Spaces become &nbsp; so
     * the HTML keeps them. For example, "Hello World" with "wor" gives "Hello&nbsp;<b>Wor</b>ld".
     * Needs a non-null keyword, which setSuggestions sets.
     */
    private String highlightKeyword(String str) {
        String temp = str.toLowerCase();
        StringBuilder stringBuilder = new StringBuilder();
        // An empty keyword matches at index 0, giving "<b></b>" before the text, which renders as
        // plain text.
        int mark = temp.indexOf(keyword.toLowerCase());
        if (mark > -1) {
            stringBuilder.append(str.substring(0, mark));
            stringBuilder.append("<b>");
            stringBuilder.append(str.substring(mark, mark + keyword.length()));
            stringBuilder.append("</b>");
            stringBuilder.append(str.substring(mark + keyword.length(),
                    str.length()));
        } else {
            stringBuilder.append(str);
        }
        // Runs after the tags are added; the tags hold no spaces, so they stay intact.
        return stringBuilder.toString().replaceAll(" ", "&nbsp;");
    }

    public void setSuggestions(List<SearchItem> list, String keyword) {
        this.keyword = keyword;
        // With auto-notify off, clear and the adds raise no redraw each; ArrayAdapter's
        // notifyDataSetChanged below sends one notification and turns auto-notify back on.
        setNotifyOnChange(false);
        clear();
        // addAll exists from API 11; older versions add the items one by one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(list);
        } else {
            for (SearchItem item : list) {
                add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(Layout.search_mysearch_item_layout, null);
        ((TextView) v.findViewById(Id.search_history_item_text))
                .setText(Html.fromHtml(highlightKeyword(getItem(position).getKeyword())));
        // Type 0 items get the history icon; other types keep the icon the layout defines.
        if (getItem(position).getType() == 0) {
            ((ImageView) v.findViewById(Id.icon)).setImageDrawable(context
                    .getResources().getDrawable(
                            Drawable2.search_history_icon));
        }
        // Same positional scheme as the history list: a single row is rounded on all corners, and
        // the first and last rows get the top and bottom corners.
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
