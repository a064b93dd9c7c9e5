package app.taboola;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.lazyswipe.ad.view.DXClickListener;
import com.dcmobile.AdEventListener;

import java.util.ArrayList;

/** A news-feed ad: one line per news item; a click reports to the ad and the listener. */
public class NewsCardView extends LinearLayout implements View.OnClickListener {
    private final ArrayList items;
    private final AdEventListener adListener;
    private DXClickListener dxClickListener;

    public NewsCardView(Context context, int placeId, ArrayList items, String sourceTag, AdEventListener adListener) {
        super(context);
        setOrientation(VERTICAL);
        this.items = items;
        this.adListener = adListener;
    }

    public void setDXClickListener(DXClickListener listener) {
        dxClickListener = listener;
    }

    public void bindData() {
        removeAllViews();
        for (Object item : items) {
            TextView line = new TextView(getContext());
            line.setText(String.valueOf(item));
            line.setOnClickListener(this);
            addView(line);
        }
    }

    @Override
    public void onClick(View view) {
        if (dxClickListener != null) {
            dxClickListener.onClick();
        }
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }
}
