/*
 * Renders one ad as a wide card whose main image spans the screen width less two margins, with an
 * icon, a title and a call-to-action button beneath it. The constructor calls bindData, which
 * inflates the layout once through initView and then fills the views. For channel types 2 and 10
 * the static image is hidden and an autoplaying DuMediaView and an AdChoices badge are shown
 * instead. For those ads, registerClick limits the clickable views to the media view, icon and
 * button, while any other ad registers the whole card with the ad object.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.taboola.RoundedCornerDisplayer;

import java.util.ArrayList;
import java.util.List;

public class BigCardView extends AdCardView {

    /**
     * Height shared by the main image and the media view. For example, a 1080 px screen with 24 px
     * margins gives 1032 / 1.9 = 543 px after truncation.
     */
    private int imageHeight;
    private int cardWidth;
    private View cardView;
    private DuMediaView mediaView;
    private ViewGroup infoArea;

    /**
     * Defaults compactMode to false.
     */
    public BigCardView(Context context, AdData ad) {
        this(context, ad, false);
    }

    /**
     * bindData runs before the constructor returns, so the card is fully populated once it is
     * built; compactMode is only passed on to the superclass.
     */
    public BigCardView(Context context, AdData ad, boolean compactMode) {
        super(context, ad, compactMode);
        bindData();
    }

    @Override
    protected void initView() {
        // Without this guard a second call would inflate the layout into this view again, adding a
        // duplicate set of children.
        if (inflated) {
            return;
        }

        // The icon shows the same placeholder while loading, for an empty URL and on failure, and
        // is cached on disk but not in memory.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.screenlock_samll_icon_default)
                .showImageForEmptyUri(R.drawable.screenlock_samll_icon_default)
                .showImageOnFail(R.drawable.screenlock_samll_icon_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();

        // The main image has no placeholder and is drawn with corners rounded by a dimension
        // resource.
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

        cardView = inflate(context, R.layout.swipe_new_big_card, this);
        mainImageView = (ImageView) cardView.findViewById(R.id.big_image);
        mediaView = (DuMediaView) cardView.findViewById(R.id.du_media_view);
        infoArea = (ViewGroup) cardView.findViewById(R.id.info_area);
        titleView = (TextView) cardView.findViewById(R.id.title);
        iconView = (ImageView) cardView.findViewById(R.id.icon);
        ctaView = (TextView) cardView.findViewById(R.id.btn_dl);

        // Both views receive the same LayoutParams instance, so the image and the media view keep
        // one computed height.
        ViewGroup.LayoutParams lp = mainImageView.getLayoutParams();
        lp.height = imageHeight;
        mainImageView.setLayoutParams(lp);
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
        imageLoader.displayImage(adData.getIconUrl(), iconView, iconOptions);
        // The main image is requested even for channel types 2 and 10. In that case it is then
        // made INVISIBLE rather than GONE, so it still takes up its layout space.
        imageLoader.displayImage(adData.getImageUrl(), mainImageView, imageOptions);
        // Facebook-backed ads play in the media view and show the AdChoices icon
        if (adData != null && (adData.getChannelType() == 2 || adData.getChannelType() == 10)) {
            infoArea.setBackgroundResource(R.drawable.swipe_new_big_fb_dl_bg);
            mainImageView.setVisibility(View.INVISIBLE);
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setDuAdData(adData);
            mediaView.setAutoplay(true);
            cardView.findViewById(R.id.add_label).setVisibility(View.GONE);
            cardView.findViewById(R.id.add_fb_label).setVisibility(View.VISIBLE);
            // AdChoicesView needs the ad object cast to NativeAd. The badge is wrapped in a
            // right-aligned FrameLayout and appended to the card's root view.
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
        // Only the media view, icon and button forward clicks for these channels, and the card
        // itself is then marked clickable.
        if (adData != null && (adData.getChannelType() == 2 || adData.getChannelType() == 10)) {
            List<View> clickViews = new ArrayList<>();
            clickViews.add(mediaView);
            clickViews.add(iconView);
            clickViews.add(ctaView);
            adData.registerViewForInteraction(this, clickViews);
            setClickable(true);
        } else {
            // Other channels register the whole card for interaction with the ad.
            adData.registerViewForInteraction(this);
        }
    }
}
