/*
 * Shows one ad as a compact row with an icon, a title, an optional description and a
 * call-to-action, and no main image. The constructor calls bindData, which inflates the layout
 * once through initView and then fills each view from the AdData.
 */
package com.daldato.lazyswipe.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dcmobile.AdData;
import com.daldato.lazyswipe.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SmallAdCard extends AdCardView {
    private View cardView;

    public SmallAdCard(Context context, AdData ad) {
        super(context, ad);
        bindData();
    }

    @Override
    protected void initView() {
        if (inflated) {
            return;
        }
        // The icon shows a background drawable while loading, for an empty URL and on failure, and
        // is cached on disk but not in memory.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.swipe_ad_card_icon_bg)
                .showImageForEmptyUri(R.drawable.swipe_ad_card_icon_bg)
                .showImageOnFail(R.drawable.swipe_ad_card_icon_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        cardView = inflate(context, R.layout.swipe_small_ad_card, this);
        iconView = (ImageView) cardView.findViewById(R.id.ad_icon);
        titleView = (TextView) cardView.findViewById(R.id.ad_title);
        descView = (TextView) cardView.findViewById(R.id.ad_desc);
        ctaView = (TextView) cardView.findViewById(R.id.ad_call_to_action);
        inflated = true;
    }

    @Override
    protected void handleClick(View v) {
    }

    @Override
    protected void bindData() {
        initView();
        imageLoader.displayImage(adData.getIconUrl(), iconView, iconOptions);
        titleView.setText(adData.getTitle());
        // A null or empty description hides the view, so the row collapses to its other lines.
        // VISIBLE is restored explicitly so that a GONE set by an earlier bindData call is undone.
        if (TextUtils.isEmpty(adData.getDescription())) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(adData.getDescription());
        }
        ctaView.setText(adData.getCallToAction());
    }

}
