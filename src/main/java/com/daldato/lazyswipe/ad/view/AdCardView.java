/*
 * Abstract base for ad cards that show one AdData. The constructors that take an AdData run
 * initAd, which rejects null arguments, stores the ad, gets an image loader and builds default
 * icon and image display options. Subclasses implement initView, bindData and handleClick, and
 * call bindData themselves after super returns. registerClick hands the whole card to the ad for
 * interaction and installs an event listener that passes ad clicks to the optional DX listener
 * first and then to the card listener with clickInfo. release clears the loader's memory cache,
 * drops the cached holder and destroys the ad.
 */
package com.daldato.lazyswipe.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dcmobile.AdData;
import com.dcmobile.AdError;
import com.daldato.lazyswipe.R;
import com.daldato.lazyswipe.ad.AdHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.taboola.AdLog;
import app.taboola.ImageLoaderHelper;

/**
 * 广告卡片
 *
 */
public abstract class AdCardView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = AdCardView.class.getSimpleName();
    private AdCardClickListener adCardClickListener;

    protected AdData adData;

    protected Context context;

    protected AdHolder cachedAd;

    protected TextView titleView;
    protected TextView descView;
    protected TextView ctaView;
    protected ImageView mainImageView;
    protected ImageView iconView;
    protected RatingBar ratingBar;

    protected ImageLoader imageLoader;

    protected DisplayImageOptions iconOptions;
    protected DisplayImageOptions imageOptions;
    private DXClickListener dxClickListener;

    /**
     * Starts at -1, and getCardType returns whatever value the field holds.
     */
    protected int cardType = -1;

    protected String sourceType;

    /**
     * Only the three-argument constructor sets this; the other paths leave it false.
     */
    protected boolean compactMode = false;

    /**
     * Subclass initView methods test this flag and set it after inflating, so their layout is
     * inflated at most once per card.
     */
    protected boolean inflated = false;

    /**
     * Passed as-is to AdCardClickListener.onCardClick when the ad reports a click; setClickInfo
     * sets it, and subclasses may fill it in bindData.
     */
    protected String clickInfo;

    /**
     * Skips initAd, so adData, imageLoader and both option sets stay null; registerClick then
     * returns without doing anything.
     */
    public AdCardView(Context context) {
        super(context);
        this.context = context;
    }

    public AdCardView(Context context, AdData duAdData) {
        this(context, duAdData, false);
    }

    /**
     * initAd runs here, before the subclass constructor body, so adData and imageLoader are ready
     * when a subclass calls bindData right after super.
     */
    public AdCardView(Context context, AdData duAdData, boolean compactMode) {
        super(context, null);

        this.compactMode = compactMode;
        initAd(context, duAdData);
    }

    /**
     * Throws IllegalArgumentException for a null context or ad, before any field is assigned.
     */
    private void checkArgs(Context context, AdData duAdData) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        if (duAdData == null) {
            throw new IllegalArgumentException("DuAdData is null");
        }
    }

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化广告
     */
    protected void initAd(Context context, AdData duAdData) {
        checkArgs(context, duAdData);
        this.context = context;
        this.adData = duAdData;
        imageLoader = ImageLoaderHelper.getImageLoader(this.context);
        // Icons show the default icon while loading, for an empty URI and on failure. RGB_565 uses
        // 2 bytes per pixel instead of 4 and drops alpha. Images are cached on disk only, not in
        // memory.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.v2_default_icon)
                .showImageForEmptyUri(R.drawable.v2_default_icon)
                .showImageOnFail(R.drawable.v2_default_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true).build();

        // Main-image options set no placeholders, so the target view keeps its current content
        // until the load finishes.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true).build();
    }

    /**
     * 处理点击事件
     */
    protected abstract void handleClick(View view);

    /**
     * 绑定数据
     */
    protected abstract void bindData();


    /**
     * A card with no ad returns here; otherwise the ad receives the whole card as its click area
     * before the listener is attached.
     */
    public void registerClick() {
        if (adData == null) {
            return;
        }
        adData.registerViewForInteraction(this);
        setupAdClickListener();
    }

    /**
     * Replaces any listener already set on adData. Errors and load events are ignored; only clicks
     * are forwarded, with the DX listener called before the card listener.
     */
    protected void setupAdClickListener() {
        adData.setAdListener(new com.dcmobile.AdEventListener() {
            @Override
            public void onAdClicked() {
                AdLog.debug("View", "onAd click , adTitle = " + adData.getTitle());
                if (dxClickListener != null) {
                    dxClickListener.onClick();
                }
                if (adCardClickListener != null) {
                    adCardClickListener.onCardClick(clickInfo);
                }
            }


            @Override
            public void onError(AdError adError) {

            }

            @Override
            public void onAdLoaded(AdData adData) {

            }
        });
    }

    /**
     * Clears the image loader's memory cache. The ad is destroyed but adData is not set to null,
     * so getSourceType still queries it after release.
     */
    public void release() {

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }

        if (cachedAd != null) {
            cachedAd = null;
        }

        if (adData != null) {
            adData.destroy();
        }
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Reads the source type from the ad whenever there is one; the sourceType field is used only
     * when adData is null.
     */
    public String getSourceType() {
        if (adData == null) {
            return sourceType;
        }
        return adData.getSourceType();
    }

    /**
     * Hands every click on a view that uses this listener to the subclass's handleClick.
     */
    @Override
    public void onClick(View view) {
        handleClick(view);
    }


    public void setAdCardClickListener(AdCardClickListener adCardClickListener) {
        this.adCardClickListener = adCardClickListener;
    }

    public void setClickInfo(String clickInfo) {
        this.clickInfo = clickInfo;
    }


    public void setDXClickListener(DXClickListener dxClickListener) {
        this.dxClickListener = dxClickListener;
    }
}
