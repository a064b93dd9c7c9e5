/*
 * Shows one ad as a floating card with a fixed-size main image, an icon, a title, an optional
 * rating and a call-to-action, and reports through an AdCallback whether the card is ready. The
 * constructor stores the placement id and the callback, then calls bindData, which inflates the
 * layout once via initView, fills the text and starts the image loads. Readiness depends only on
 * the main image: a decoded bitmap calls onCardReady, while a null bitmap or a failed load calls
 * onCardFailed. When the ad has no image URL, neither callback is invoked.
 */
package com.daldato.lazyswipe.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dcmobile.AdData;
import com.daldato.lazyswipe.R;
import com.daldato.lazyswipe.ad.AdCallback;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.taboola.AdLog;
import app.taboola.ImageLoadCallback;
import app.taboola.RoundedCornerDisplayer;

public class FloatAdCard extends AdCardView {
    private final static String TAG = FloatAdCard.class.getSimpleName();
    private int placeId;
    private View cardView;
    private AdCallback callback;
    private long loadStartTime;

    /**
     * Fields are assigned before bindData because bindData reads the callback straight away.
     */
    public FloatAdCard(Context context, int placeId, AdData ad, AdCallback callback) {
        super(context, ad);
        this.placeId = placeId;
        this.callback = callback;
        bindData();
    }

    @Override
    protected void initView() {
        if (inflated) {
            return;
        }
        // The icon uses one default drawable for the loading, empty and failed states, with
        // corners rounded by the float card radius.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.v2_default_icon)
                .showImageForEmptyUri(R.drawable.v2_default_icon)
                .showImageOnFail(R.drawable.v2_default_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundedCornerDisplayer(context.getResources().getDimensionPixelSize(R.dimen.float_ad_card_corner_radius)))
                .build();
        // Width is the card width resource less the image padding on both sides, and height
        // follows at 1.9:1. For example, 300 px minus 2 × 12 px gives 276 px wide and 145 px high.
        int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.swipe_ad_card_width)
                - context.getResources().getDimensionPixelSize(R.dimen.swipe_ad_image_padding_boundary) * 2;
        int imageHeight = (int) (imageWidth / 1.9);

        cardView = inflate(context, R.layout.v2_toolbox_swipe_float_ad_card, this);
        titleView = (TextView) cardView.findViewById(R.id.title);
        iconView = (ImageView) cardView.findViewById(R.id.iv_icon);
        ctaView = (TextView) cardView.findViewById(R.id.btn_dl);
        mainImageView = (ImageView) cardView.findViewById(R.id.big_image);
        ViewGroup.LayoutParams params = mainImageView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        mainImageView.setLayoutParams(params);
        inflated = true;
    }

    @Override
    protected void handleClick(View v) {
    }

    @Override
    protected void bindData() {
        AdLog.log(TAG, "initADCardView");
        initView();
        titleView.setText(adData.getTitle());
        ctaView.setText(adData.getCallToAction());
        // initView here does not look up ratingBar, so the rating is applied only when the
        // inherited field is non-null.
        if (ratingBar != null) {
            ratingBar.setRating(adData.getRating());
        }
        // Without an image URL no load starts, and the callback is told neither ready nor failed.
        if (adData.getImageUrl() != null) {
            // This initView does not assign imageOptions, so the inherited value is used.
            imageLoader.displayImage(adData.getImageUrl(), mainImageView, imageOptions, new ImageLoadCallback() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadStartTime = SystemClock.elapsedRealtime();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // 算成功
                    if (loadedImage != null) {
                        callback.onCardReady();
                    } else {
                        callback.onCardFailed();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    callback.onCardFailed();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

            });
        }
        // The icon load has no listener, so its outcome never affects readiness.
        imageLoader.displayImage(adData.getIconUrl(), iconView, iconOptions);
    }

}
