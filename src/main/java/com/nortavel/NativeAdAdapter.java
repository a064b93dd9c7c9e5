/*
 * Adapts one AdMob native ad, install or content, to the AdData and CachedAd interfaces, and also
 * serves as the AdListener given to the AdMob loader. The loader creates it with a slot position,
 * attaches a NativeAdCallback, and calls setNativeAd once an ad arrives. That call also stamps the
 * load time used by isFresh and getCacheCheck. Until then, most asset getters return null, false,
 * zero or -2. Clicks on registered views are tracked and reported, then forwarded to the
 * underlying ad. AdMob lifecycle events are passed on to the callback, and an opened ad also
 * notifies the event listener.
 */
package com.nortavel;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.dcmobile.AdData;
import com.dcmobile.AdEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.Collections;
import java.util.List;

public class NativeAdAdapter extends AdListener implements AdData, CachedAd {
	private Context appContext;
	private NativeAdCallback callback;
	private long loadedAt;
	private AdEventListener listener;
	private NativeAdWrapper nativeAd;
	private int position;

	public NativeAdAdapter(Context context, int position) {
		// Only the application context is kept, so the adapter does not hold on to an activity.
		this.appContext = context.getApplicationContext();
		this.position = position;
	}

	private void trackClick(View clickableView) {
		AdEvents.trackClick(this.appContext, this.position);
		// The click is always counted, but the fuller report with title and image URL is sent only
		// when the settings allow it.
		if (AdSettings.get(this.appContext).isClickReportEnabled()) {
			AdImpressionReporter.reportClick(this.appContext, getTitle(), getImageUrl(), this.position);
		}
	}

	private boolean hasAd() {
		return nativeAd != null;
	}

	@Override
	public int getChannelType() {
		return 8;
	}

	/**
	 * Returns 1 for install ads, 0 for content ads, -2 when no ad is set, and -10 if the wrapper
	 * holds neither.
	 */
	public int getAdType() {
		if (!hasAd()) {
			return -2;
		}
		if (nativeAd.hasInstallAd()) {
			return 1;
		}
		if (nativeAd.hasContentAd()) {
			return 0;
		}
		return -10;
	}

	@Override
	public Object getAdObject() {
		return nativeAd;
	}

	@Override
	public NativeAd getNativeAd() {
		// Unlike the other getters, this does not check hasAd, so setNativeAd must have run first.
		if (nativeAd.hasInstallAd()) {
			return nativeAd.installAd;
		}
		return nativeAd.contentAd;
	}

	@Override
	public void setAdListener(AdEventListener adEventListener) {
		listener = adEventListener;
	}

	public void setNativeAd(NativeAdWrapper ad) {
		nativeAd = ad;
		// Setting a new ad also restarts its freshness window.
		loadedAt = System.currentTimeMillis();
	}

	public void setCallback(NativeAdCallback callback) {
		this.callback = callback;
	}

	// True while the ad was set less than an hour ago
	@Override
	public boolean isFresh() {
		long l = System.currentTimeMillis() - loadedAt;
		// A negative age from a clock set back counts as stale. loadedAt stays 0 before
		// setNativeAd, so the age then equals the current time and the adapter is stale.
		return l >= 0 && l < DateUtils.HOUR_IN_MILLIS;
	}

	@Override
	public void destroy() {
		if (hasAd()) {
			nativeAd.destroy();
		}
	}

	public void onShown() {
	}

	public void onClick(View v) {
		trackClick(v);
	}

	public void onClick(View clickableView, List<View> nonClickableViews) {
		trackClick(clickableView);
	}

	public String getPrice() {
		return null;
	}

	@Override
	public String getImageUrl() {
		if (!hasAd()) {
			return null;
		}
		return nativeAd.getImageUrl();
	}

	@Override
	public String getCallToAction() {
		if (!hasAd()) {
			return null;
		}
		return nativeAd.getCallToAction();
	}

	@Override
	public String getDescription() {
		if (!hasAd()) {
			return null;
		}
		return nativeAd.getBody();
	}

	@Override
	public String getTitle() {
		if (!hasAd()) {
			return null;
		}
		return nativeAd.getHeadline();
	}

	@Override
	public float getRating() {
		if (!hasAd()) {
			return 0.0f;
		}
		return nativeAd.getStarRating();
	}

	public String getDomain() {
		return StringDecoder.decode("");
	}

	@Override
	public String getIconUrl() {
		if (!hasAd()) {
			return null;
		}
		return nativeAd.getIconUrl();
	}

	public String getAdvertiser() {
		return null;
	}

	@Override
	public boolean isInstallAd() {
		if (!hasAd()) {
			return false;
		}
		return nativeAd.hasInstallAd();
	}

	@Override
	public boolean isContentAd() {
		if (!hasAd()) {
			return false;
		}
		return nativeAd.hasContentAd();
	}

	@Override
	public void registerViewForInteraction(View view) {
		// The view itself is the only clickable view here.
		registerViewForInteraction(view, Collections.singletonList(view));
	}

	// A click on one of the views is tracked and goes to the AdMob ad, which opens it
	@Override
	public void registerViewForInteraction(View view, List<View> clickableViews) {
		for (View clickable : clickableViews) {
			clickable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NativeAdAdapter.this.onClick(v);
					// The click is tracked even without an ad, but forwarding to AdMob needs one.
					if (hasAd()) {
						getNativeAd().performClick(null);
					}
				}
			});
		}
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getClickUrl() {
		return null;
	}

	@Override
	public String getShortDesc() {
		return getDescription();
	}

	@Override
	public String getSourceType() {
		return null;
	}

	@Override
	public String getSourceTag() {
		return null;
	}

	@Override
	public View getAdView() {
		return null;
	}

	@Override
	public long getCacheCheck() {
		return loadedAt;
	}

	@Override
	public List getItems() {
		return null;
	}

	@Override
	public void onAdClosed() {
		if (callback != null) {
			callback.onClosed();
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		if (callback != null) {
			callback.onFailedToLoad(errorCode);
		}
	}

	@Override
	public void onAdLeftApplication() {
		if (callback != null) {
			callback.onLeftApplication();
		}
	}

	@Override
	public void onAdLoaded() {
		if (callback != null) {
			callback.onLoaded();
		}
	}

	@Override
	public void onAdOpened() {
		// An opened ad counts as a click for the event listener before the callback is told.
		if (listener != null) {
			listener.onAdClicked();
		}
		if (callback != null) {
			callback.onOpened();
		}
	}
}
