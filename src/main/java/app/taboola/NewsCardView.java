/*
 * Builds one clickable text line per news JSON object inside a vertical BuzzCardView, with each
 * title spanned by its URL. bindData rebuilds those lines and then reports an impression.
 */
package app.taboola;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.daldato.lazyswipe.ad.view.BuzzCardView;
import com.dcmobile.AdEventListener;

import org.json.JSONObject;

import java.util.ArrayList;

/** A news-feed ad: one line per news item ({"title", "url"}); a line opens its news in the search screen. */
public class NewsCardView extends BuzzCardView {
    private final ArrayList items;

    public NewsCardView(Context context, int sid, ArrayList items, String sourceTag, AdEventListener adListener) {
        super(context, sid, adListener);
        setOrientation(VERTICAL);
        this.items = items;
        searchSourceTag = sourceTag;
    }

    @Override
    protected void initView() {
        textViews = new ArrayList<TextView>();
        for (Object item : items) {
            // Every element must be a JSONObject or the cast throws; a missing "title" or "url"
            // gives an empty string.
            JSONObject news = (JSONObject) item;
            SpannableString text = new SpannableString(news.optString("title"));
            text.setSpan(new URLSpan(news.optString("url")), 0, text.length(), 0);
            TextView line = new TextView(getContext());
            line.setText(text);
            setOnclickListener(line);
            addView(line);
            textViews.add(line);
        }
    }

    public void bindData() {
        // Clearing first keeps a repeated bind from stacking duplicate lines.
        removeAllViews();
        initView();
        reportImpression();
    }
}
