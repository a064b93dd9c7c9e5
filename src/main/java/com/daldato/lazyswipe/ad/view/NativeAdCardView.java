/*
 * Card for Google native ads. initView picks the install-ad or the content-ad layout from adData.
 * It sizes the media view from the screen width and registers the headline, icon or logo, CTA and
 * media views with the Google ad view. bindData fills the title, CTA and icon, then passes the
 * NativeAd to the matching ad view for channel types 4 and 13. Only channel 4 install ads get
 * video callbacks. If handing over the ad throws, every child view is removed.
 */
package com.daldato.lazyswipe.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dcmobile.AdData;
import com.daldato.lazyswipe.R;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.taboola.DeviceUtil;
import app.taboola.RoundedCornerDisplayer;

/**
 * AdMobNativeAd
 */
public class NativeAdCardView extends AdCardView {

	/**
	 * At most one of these two views is set, depending on whether the ad is an install ad or a
	 * content ad.
	 */
	private NativeAppInstallAdView installAdView;
	private NativeContentAdView contentAdView;

	private MediaView mediaView;

	private ImageView nativeIconView;

	private View cardView;

	private int contentWidth;

	private int mediaHeight;

	public NativeAdCardView(Context context, AdData duAdData) {
		this(context, duAdData, false);
	}

	public NativeAdCardView(Context context, AdData duAdData, boolean compactMode) {
		super(context, duAdData, compactMode);
		bindData();
	}

	/**
	 * 设置Video生命周期回调
	 */
	public static void setupVideo(NativeAd nativeAd) {
		if (nativeAd instanceof NativeAppInstallAd) {
			NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
			final VideoController vc = appInstallAd.getVideoController();
			if (vc != null && vc.hasVideoContent()) {
				vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
					@Override
					public void onVideoEnd() {
						super.onVideoEnd();
					}
				});
			}
		}
	}

	@Override
	protected void initView() {
		if (inflated) {
			return;
		}

		// Both option sets here also draw loaded images with rounded corners, using the card's
		// round-corner dimension as the radius.
		iconOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.swipe_ad_card_icon_bg)
				.showImageForEmptyUri(R.drawable.swipe_ad_card_icon_bg)
				.showImageOnFail(R.drawable.swipe_ad_card_icon_bg)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true)
				.displayer(new RoundedCornerDisplayer(context.getResources().getDimensionPixelOffset(
						R.dimen.swipe_new_big_card_round_corner))).build();

		imageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(new BitmapFactory.Options())
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.displayer(new RoundedCornerDisplayer(context.getResources().getDimensionPixelOffset(
						R.dimen.swipe_new_big_card_round_corner))).build();

		// Screen width minus the card margin on both sides, for example 1080 - 2 * 24 = 1032 px.
		contentWidth = context.getResources().getDisplayMetrics().widthPixels
				- context.getResources().getDimensionPixelSize(R.dimen.swipe_new_big_card_margin) * 2;

		// Large screens get a taller media area: 1032 / 1.9 gives 543 px, and 1032 / 2.3 gives 448
		// px.
		if (DeviceUtil.isLargeScreen(context)) {
			mediaHeight = (int) (contentWidth / 1.9);
		} else {
			mediaHeight = (int) (contentWidth / 2.3);
		}

		// If the ad is neither an install ad nor a content ad, nothing is inflated and inflated
		// stays false.
		if (adData.isInstallAd()) {
			// App Install Ad
			cardView = inflate(context, R.layout.swipe_am_install_ad_card, this);
			installAdView = (NativeAppInstallAdView) cardView.findViewById(R.id.google_ad);
			titleView = (TextView) cardView.findViewById(R.id.title);
			nativeIconView = (ImageView) cardView.findViewById(R.id.icon);
			ctaView = (TextView) cardView.findViewById(R.id.btn_dl);

			mediaView = (MediaView) cardView.findViewById(R.id.ad_media);

			// The height is fixed before the ad is bound, so the media area keeps its size
			// whatever the ad supplies.
			ViewGroup.LayoutParams imageLayoutParams = mediaView.getLayoutParams();
			imageLayoutParams.height = mediaHeight;
			mediaView.setLayoutParams(imageLayoutParams);
			// Registering the asset views lets the SDK track them and treat taps on them as ad
			// clicks.
			installAdView.setMediaView(mediaView);

			installAdView.setHeadlineView(titleView);
			installAdView.setIconView(nativeIconView);
			installAdView.setCallToActionView(ctaView);

			installAdView.requestFocus();
			installAdView.requestFocusFromTouch();

			inflated = true;
		} else if (adData.isContentAd()) {
			// App Content Ad
			cardView = inflate(context, R.layout.swipe_am_content_ad_card, this);
			contentAdView = (NativeContentAdView) cardView.findViewById(R.id.google_ad);
			titleView = (TextView) cardView.findViewById(R.id.title);
			nativeIconView = (ImageView) cardView.findViewById(R.id.icon);
			ctaView = (TextView) cardView.findViewById(R.id.btn_dl);

			mediaView = (MediaView) cardView.findViewById(R.id.ad_media);

			ViewGroup.LayoutParams imageLayoutParams = mediaView.getLayoutParams();
			imageLayoutParams.height = mediaHeight;
			mediaView.setLayoutParams(imageLayoutParams);
			contentAdView.setMediaView(mediaView);

			contentAdView.setHeadlineView(titleView);
			// Content ads register the icon view as the logo view, not as an icon view.
			contentAdView.setLogoView(nativeIconView);
			contentAdView.setCallToActionView(ctaView);

			contentAdView.requestFocus();
			contentAdView.requestFocusFromTouch();

			inflated = true;
		}
	}

	@Override
	protected void handleClick(View view) {

	}

	@Override
	protected void bindData() {
		initView();

		titleView.setText(adData.getTitle());

		ctaView.setText(adData.getCallToAction());

		imageLoader.displayImage(adData.getIconUrl(), nativeIconView, iconOptions);

		if (adData != null) {
			// Channels 4 and 13 are handled the same way except for setupVideo. Any other channel
			// gets only the title, CTA and icon set above.
			final NativeAd nativeAd = adData.getNativeAd();
			if (adData.getChannelType() == 4) {
				if (adData.isInstallAd()) {
					// App Install Ad
					if (installAdView == null) {
						// Returns without binding when the layout for this ad type was not
						// inflated.
						return;
					}

					setupVideo(nativeAd);

					try {
						installAdView.setNativeAd(nativeAd);
					} catch (Exception e) {
						// A failed handoff empties the card rather than leaving views that are
						// only partly bound.
						this.removeAllViews();
					}
				} else if (adData.isContentAd()) {
					// App Content Ad
					if (contentAdView == null) {
						return;
					}

					try {
						contentAdView.setNativeAd(nativeAd);
					} catch (Exception e) {
						this.removeAllViews();
					}

				}
			} else if (adData.getChannelType() == 13) {
				if (adData.isInstallAd()) {
					// App Install Ad
					if (installAdView == null) {
						return;
					}

					try {
						installAdView.setNativeAd(nativeAd);
					} catch (Exception e) {
						this.removeAllViews();
					}

				} else if (adData.isContentAd()) {
					// App Content Ad
					if (contentAdView == null) {
						return;
					}

					try {
						contentAdView.setNativeAd(nativeAd);
					} catch (Exception e) {
						this.removeAllViews();
					}

				}
			}
		}
	}
}
