/*
 * Presents one ad as a trigger card with a screen-wide rounded image, an icon, a title, a
 * description and a call-to-action. The constructor runs bindData, which inflates the layout once
 * through initView, fills the text and loads the icon and main image. A loaded main image is
 * reapplied through RoundedImageView.setRoundedBitmap. For channel types 2 and 10 the image is
 * removed in favour of an autoplaying DuMediaView and an AdChoices badge. registerClick then
 * restricts clicks to the media view, icon and button and sets up the inherited click listener,
 * while other ads fall back to AdCardView's registration.
 */
package com.daldato.lazyswipe.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dcmobile.AdData;
import com.dcmobile.DuMediaView;
import com.daldato.lazyswipe.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.taboola.DensityUtil;
import app.taboola.ImageLoadCallback;
import app.taboola.RoundedCornerDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TriggerAdCard extends AdCardView {

    private View cardView;
    private int imageHeight;
    /**
     * The layout's image is cast to RoundedImageView so the loaded bitmap can be redrawn with
     * rounded corners.
     */
    private RoundedImageView image;
    /**
     * Screen width minus the big-card margin on both sides. For example, 720 px with 16 px margins
     * gives 688 px, so imageHeight becomes 362 px.
     */
    private int cardWidth;
    private DuMediaView mediaView;

    /**
     * Defaults compactMode to false.
     */
    public TriggerAdCard(Context context, AdData ad) {
        this(context, ad, false);
    }

    /**
     * bindData runs at the end of construction, so the card is complete before the caller receives
     * it.
     */
    public TriggerAdCard(Context context, AdData ad, boolean compactMode) {
        super(context, ad, compactMode);
        bindData();
    }

    @Override
    protected void initView() {
        if (inflated) {
            return;
        }

        // The icon shows its default drawable while loading, for an empty URL and on failure, and
        // is cached on disk only.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.screenlock_triiger_icon_default)
                .showImageForEmptyUri(R.drawable.screenlock_triiger_icon_default)
                .showImageOnFail(R.drawable.screenlock_triiger_icon_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();

        // Main image options match BigCardView's: disk cache only, with corners rounded by the
        // same dimension resource.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundedCornerDisplayer((context.getResources()
                        .getDimensionPixelOffset(R.dimen.swipe_new_big_card_round_corner))))
                .build();

        cardWidth = context.getResources().getDisplayMetrics().widthPixels
                - context.getResources().getDimensionPixelSize(R.dimen.swipe_new_big_card_margin) * 2;
        imageHeight = (int) (cardWidth / 1.9); // 宽高比为1.9:1

        cardView = inflate(context, R.layout.swipe_trigger_card, this);
        image = (RoundedImageView) cardView.findViewById(R.id.toolbox_normal_list_item_image);
        mediaView = (DuMediaView) cardView.findViewById(R.id.du_media_view);
        titleView = (TextView) cardView.findViewById(R.id.toolbox_normal_listitem_name);
        iconView = (ImageView) cardView.findViewById(R.id.toolbox_normal_listitem_icon);
        descView = (TextView) cardView.findViewById(R.id.toolbox_normal_listitem_des);
        ctaView = (TextView) cardView.findViewById(R.id.toolbox_normal_listitem_free_btn);

        // The image and the media view share one LayoutParams instance, so both keep the computed
        // height.
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.height = imageHeight;
        image.setLayoutParams(lp);
        mediaView.setLayoutParams(lp);

        inflated = true;
    }

    @Override
    protected void handleClick(View v) {
    }

    @Override
    protected void bindData() {
        initView();
        titleView.setText(adData.getTitle());
        ctaView.setText(adData.getCallToAction());
        descView.setText(adData.getDescription());
        imageLoader.displayImage(adData.getIconUrl(), iconView, iconOptions);
        // The image load runs for every channel type, even though the image is hidden below for
        // channel types 2 and 10.
        imageLoader.displayImage(adData.getImageUrl(), image, imageOptions, new ImageLoadCallback() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // Redraws the bitmap with a 2 dp radius converted to pixels; the third
                    // argument is passed as given.
                    image.setRoundedBitmap(loadedImage, DensityUtil.dipToPx(context, 2.0F), 3);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        // Facebook-backed ads play in the media view and show the AdChoices icon
        if (adData != null && (adData.getChannelType() == 2 || adData.getChannelType() == 10)) {
            // Set to GONE, unlike the INVISIBLE used on the big card, so the hidden image takes up
            // no layout space.
            image.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setDuAdData(adData);
            mediaView.setAutoplay(true);

            // Swaps the default ad marker for the alternate marker shown with these channels.
            cardView.findViewById(R.id.trigger_ad_icon).setVisibility(View.GONE);
            cardView.findViewById(R.id.trigger_ad_fb_icon).setVisibility(View.VISIBLE);
            // The badge is built from the ad object cast to NativeAd, wrapped in a right-aligned
            // FrameLayout and appended to the card's root view.
            AdChoicesView adChoicesView = new AdChoicesView(context, (NativeAd) adData.getAdObject(), true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT;
            FrameLayout adChoiceLayout = new FrameLayout(context);
            adChoiceLayout.setLayoutParams(lp);
            adChoiceLayout.addView(adChoicesView);
            ((ViewGroup) cardView).addView(adChoiceLayout);
        }
    }

    @Override
    public void registerClick() {
        // This path calls the superclass's setupAdClickListener before marking the card clickable,
        // which BigCardView's version does not.
        if (adData != null && (adData.getChannelType() == 2 || adData.getChannelType() == 10)) {
            List<View> clickViews = new ArrayList<>();
            clickViews.add(mediaView);
            clickViews.add(iconView);
            clickViews.add(ctaView);
            adData.registerViewForInteraction(this, clickViews);
            setupAdClickListener();
            setClickable(true);
        } else {
            // Other channels use AdCardView's default click registration.
            super.registerClick();
        }

    }
}
