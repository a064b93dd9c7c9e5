/*
 * Shows a list of ad cards in a pager, and loops endlessly when there is more than one ad. In that
 * case getCount reports Integer.MAX_VALUE and instantiateItem maps each position back into the
 * list by modulo. For each page, instantiateItem inflates a card and sizes it from the screen
 * width. initViews then looks up the card's widgets and the page width, and bindAd fills them from
 * the ad. After that the card is registered, a show is reported, and a listener forwards clicks to
 * the optional callback. The widget fields are shared and always point at the card most recently
 * passed to initViews, so bindAd must follow initViews for the same card.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dcmobile.AdData;
import com.dcmobile.AdError;
import com.dcmobile.AdEventListener;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.taboola.AdLog;
import app.taboola.AdStatsManager;
import app.taboola.ImageLoaderHelper;
import app.taboola.R.Dimen;
import app.taboola.R.Drawable2;
import app.taboola.R.Id;
import app.taboola.R.Layout;

import java.util.ArrayList;
import java.util.List;

public class AdCardPagerAdapter extends BaseCardPagerAdapter {
    private static final String TAG = AdCardPagerAdapter.class.getSimpleName();
    private Context context;
    /**
     * Starts empty, so getCount returns 0 and no page is built until setAds supplies ads.
     */
    private List<AdData> ads = new ArrayList<AdData>();
    /**
     * Set in instantiateItem just before initViews, which reads it with screenWidth to size the
     * image and the page.
     */
    private int cardWidth;
    private int screenWidth;
    private float pageWidth;
    /**
     * These widget fields are overwritten for every card built, so they refer to the last card
     * only.
     */
    protected ImageView icon;
    protected RelativeLayout bigImageContainer;
    protected ImageView bigImage;
    protected TextView title;
    protected TextView callToAction;
    protected TextView description;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions iconOptions;
    protected DisplayImageOptions imageOptions;

    public AdCardPagerAdapter(Context context) {
        this.context = context;
    }

    private void initViews(ViewGroup card) {
        // A single ad fills the whole page. With several ads the page is narrower than the pager,
        // so the next card shows at the edge. For example, a 1080 px screen and a 120 px
        // difference give a 960 px card and a page width of 960 / 1080 ≈ 0.89.
        if (ads.size() == 1) {
            pageWidth = 1.0f;
        } else {
            pageWidth = cardWidth / (float) screenWidth;
        }
        // The image spans the card less an image margin on each side, and its height keeps a
        // 1.90:1 ratio. A 900 px wide image gets 900 / 1.90 = 473.68, cut to 473 px.
        int imageWidth = cardWidth - context.getResources().getDimensionPixelSize(Dimen.yahoo_ad_card_image_margin) * 2;
        int imageHeight = (int) (imageWidth / 1.90);
        bigImageContainer = (RelativeLayout) card.findViewById(Id.ad_big_image_container);
        bigImage = (ImageView) card.findViewById(Id.ad_big_image);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
        params.height = imageHeight;
        bigImage.setLayoutParams(params);
        icon = (ImageView) card.findViewById(Id.ad_icon);
        title = (TextView) card.findViewById(Id.ad_title);
        description = (TextView) card.findViewById(Id.ad_desc);
        callToAction = (TextView) card.findViewById(Id.ad_call_to_action);
        imageLoader = ImageLoaderHelper.getImageLoader(context.getApplicationContext());
        // The icon shows a default drawable while loading, for an empty URI and on failure, and
        // the big image has no placeholder. Both decode as RGB_565 and cache on disk but not in
        // memory.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(Drawable2.v2_default_icon)
                .showImageForEmptyUri(Drawable2.v2_default_icon)
                .showImageOnFail(Drawable2.v2_default_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false).cacheOnDisk(true).build();
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false).cacheOnDisk(true).build();
    }


    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Turns the unbounded pager position into a list index; with 3 ads, position 7 shows ad 1.
        int index = position % ads.size();
        AdData adData = ads.get(index);
        // Inflated without a parent, so the layout parameters set a few lines below decide the
        // card's size.
        ViewGroup card = (ViewGroup) LayoutInflater.from(context).inflate(Layout.du_search_ad_card_layout, null);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // One ad gets the screen width less a margin on each side. Several ads subtract a single
        // difference, which leaves room for the next card.
        if (ads.size() == 1) {
            cardWidth = screenWidth - context.getResources().getDimensionPixelSize(Dimen.yahoo_ad_card_margin) * 2;
        } else {
            cardWidth = screenWidth - context.getResources().getDimensionPixelSize(Dimen.yahoo_ad_card_difference);
        }
        card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        // initViews must run before bindAd, since bindAd writes into the widget fields that
        // initViews looks up for this card.
        initViews(card);
        bindAd(adData);
        adData.registerViewForInteraction(card);
        // Counted each time a page is built, so a card paged out and back in is reported again.
        AdStatsManager.getInstance(context.getApplicationContext()).reportCardShow();
        adData.setAdListener(new AdEventListener() {
            @Override
            public void onAdLoaded(AdData adData) {
            }

            @Override
            public void onAdClicked() {
                // The callback is optional, and the click is reported whether or not one is set.
                if (callback != null) {
                    callback.onCardAction();
                }
                AdStatsManager.getInstance(context.getApplicationContext()).reportCardClick();
            }

            @Override
            public void onError(AdError adError) {

            }
        });
        // The returned card is the page key that isViewFromObject compares by identity and
        // destroyItem removes.
        container.addView(card, 0);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        AdLog.debug(TAG, "destroyItem");
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view == object) {
            return true;
        }
        return false;

    }

    /**
     * The text fields are set unconditionally and the icon always goes through the loader. The big
     * image is loaded only when its URL is non-null.
     */
    private void bindAd(AdData adData) {
        title.setText(adData.getTitle());
        callToAction.setText(adData.getCallToAction());
        description.setText(adData.getDescription());
        imageLoader.displayImage(adData.getIconUrl(), icon, iconOptions);
        if (adData.getImageUrl() != null && null != bigImage) {
            imageLoader.displayImage(adData.getImageUrl(), bigImage, imageOptions);
        }
        // For channel type 2 or 10, the ad object is cast to a Facebook NativeAd, one label is
        // hidden and the other shown. An AdChoicesView, wrapped in a FrameLayout, is then added
        // over the big image, aligned to its top and right edges.
        if (adData != null && (adData.getChannelType() == 2 || adData.getChannelType() == 10)) {
            bigImageContainer.findViewById(Id.ad_label_result).setVisibility(View.GONE);
            bigImageContainer.findViewById(Id.ad_label_fb_result).setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(context, (NativeAd) adData.getAdObject(), true);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, Id.ad_big_image);
            lp.addRule(RelativeLayout.ALIGN_TOP, Id.ad_big_image);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(lp);
            frameLayout.addView(adChoicesView);
            bigImageContainer.addView(frameLayout);
        }
    }

    public void setAds(List<AdData> ads) {
        // Keeps the given list itself, then asks the pager to refresh its pages.
        this.ads = ads;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // More than one ad gives an effectively endless count so the pager can keep scrolling;
        // zero or one ad returns the real size.
        if (ads.size() > 1) {
            return Integer.MAX_VALUE;
        }
        return ads.size();
    }

    private AdCardCallback callback;

    public void setAdCardCallback(AdCardCallback callback) {
        this.callback = callback;
    }

    public interface AdCardCallback {
        public void onCardAction();
    }
}
