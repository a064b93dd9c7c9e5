/*
 * Shows one native ad below the daily report. The view inflates its layout hidden, and setAdId
 * stores the id and asks the app's ad manager to load it. A non-null result is bound: the texts,
 * the icon, and either a media view or a cover image resized to the view's width, followed by
 * click registration and callbacks. For two type values an AdChoices overlay is added and only the
 * button and cover are registered. A null result leaves the view hidden, and exceptions during
 * binding are only printed.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dcmobile.DuMediaView;
import com.dcmobile.c;
import com.dcmobile.e;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ad.AdManager;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.LogUtil;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import app.taboola.ImageLoader;
import app.taboola.ImageViewTarget;
import app.taboola.SimpleImageLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class DailyAdView extends FrameLayout {
	private RelativeLayout container;
	private ImageView coverImageLeft;
	private View adChoicesHolder;
	private TextView titleText;
	private TextView bodyText;
	private ImageView iconImage;
	private ImageView coverImage;
	private DuMediaView mediaView;
	private Button callToActionButton;
	/**
	 * Wrapper of the current AdChoices overlay, kept so a later bind can remove it.
	 */
	private View adChoicesLayout;

	/**
	 * Zero means no ad is loaded.
	 */
	private int adId;

	public DailyAdView(Context context) {
		this(context, null);
	}

	public DailyAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		inflate(context, R.layout.daily_report_ad_view, this);
		// Hidden until an ad is bound.
		setVisibility(GONE);
		container = findViewById(R.id.view_holder);
		coverImageLeft = findViewById(R.id.coverImageLeft);
		adChoicesHolder = findViewById(R.id.ad_choices_holder);
		titleText = findViewById(R.id.title_text);
		bodyText = findViewById(R.id.body_text);
		iconImage = findViewById(R.id.icon_image);
		coverImage = findViewById(R.id.cover_image);
		mediaView = findViewById(R.id.native_ad_media);
		callToActionButton = findViewById(R.id.call_to_action_button);
	}

	private void resizeCover(Bitmap bitmap) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int newWidth = DailyAdView.this.getMeasuredWidth();
			// Keeps the bitmap's aspect ratio at the view's measured width, e.g. 600x300 at a
			// width of 1080 gives 300 * 1080 / 600 = 540. Multiplying before dividing keeps
			// integer precision.
			int newHeight = height * newWidth / width;
			// The cast requires the cover's parent to be a LinearLayout. Any exception here, such
			// as a zero bitmap width, is printed, and the bitmap is not set.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
			params.width = newWidth;
			params.height = newHeight;
			coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
			coverImage.setLayoutParams(params);
			coverImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindAd(e adManager) {
		try {
			// The show event and visibility come first, so they happen even if a later step
			// throws.
			StatisticsManager.getInstance().reportEvent("storagedailyrepory_page_ad_show");
			setVisibility(VISIBLE);
			String title = adManager.h();
			String icon = adManager.j();
			String cover = adManager.k();
			String body = adManager.i();
			String callButton = adManager.l();
			titleText.setText(title);
			bodyText.setText(body);
			// The icon falls back to the logo drawable.
			ImageLoader.displayImage(new ImageViewTarget(iconImage), icon, R.drawable.daily_report_icon_logo, 3, null);
			// With no cover URL, both the image and the media view are hidden.
			if (TextUtils.isEmpty(cover)) {
				coverImage.setVisibility(GONE);
				mediaView.setVisibility(GONE);
			} else {
				if (AdManager.isVideoAd(adManager)) {
					coverImage.setVisibility(GONE);
					mediaView.setVisibility(VISIBLE);
					ViewGroup.LayoutParams params = mediaView.getLayoutParams();
					int w = params.width;
					// A width of zero or below, as with match or wrap layout params, falls back to
					// the screen width.
					if (w <= 0) {
						w = getContext().getResources().getDisplayMetrics().widthPixels;
					}
					// Height is width divided by 1.9, e.g. 1080 pixels wide gives (int) 568.4 =
					// 568.
					params.height = (int) (w / 1.9d);
					mediaView.setLayoutParams(params);
					mediaView.setDuAdData(adManager.n());
					mediaView.setAutoplay(true);
				} else {
					coverImage.setVisibility(VISIBLE);
					mediaView.setVisibility(GONE);
					// Once the cover bitmap arrives, it is resized to the view's width.
					ImageLoader.displayImage(coverImage, cover, R.drawable.daily_report_icon_appjoy, new SimpleImageLoadCallback() {
						@Override
						public void onLoadingComplete(String url, View container, Bitmap bitmap) {
							resizeCover(bitmap);
						}
					});
				}
			}
			callToActionButton.setText(callButton);
			int type = adManager.m();
			// Other types register the whole container; types 2 and 10 get the AdChoices overlay
			// and register only the button and cover image.
			if (type != 2 && type != 10) {
				adManager.a(container);
			} else {
				bindAdChoices(adManager);
				List<View> views = new ArrayList<>();
				views.add(callToActionButton);
				views.add(coverImage);
				adManager.a(container, views);
			}
			// The callbacks only log, except the click one, which also reports the ad click event.
			adManager.a(new c() {
				@Override
				public void a(e loadedAd) {
					LogUtil.debug("daily ad", "onAdLoaded");
				}

				@Override
				public void a(e failedAd, com.dcmobile.a error) {
					LogUtil.debug("daily ad", "onError");
				}

				@Override
				public void b(e clickedAd) {
					LogUtil.debug("daily ad", "onClick");
					StatisticsManager.getInstance().reportEvent("storagedailyrepory_page_ad_click");
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private int getDimen(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

	private void bindAdChoices(e adManager) {
		try {
			LogUtil.debug("daily ad", "bindAdChoice");
			// The object from n() is cast to NativeAd, and this method is only called for types 2
			// and 10. A failed cast is printed and no overlay is added.
			NativeAd nativeAd = (NativeAd) adManager.n().getAdObject();
			AdChoicesView adChoices = new AdChoicesView(getContext(), nativeAd, true);
			FrameLayout layout = new FrameLayout(getContext());
			layout.addView(adChoices);
			int paddingRight = getDimen(R.dimen.storage_daily_ad_choice_padding_right);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// The same dimension sets both margins, pinning the overlay inside the top-right
			// corner.
			params.rightMargin = paddingRight;
			params.topMargin = paddingRight;
			// The overlay of an earlier bind is replaced, not stacked.
			if (adChoicesLayout != null) {
				container.removeView(adChoicesLayout);
			}
			adChoicesLayout = layout;
			container.addView(layout, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void loadAd() {
		// No load starts until setAdId gives a nonzero id.
		if (adId == 0) {
			return;
		}
		AdManager.getInstance().loadAd(adId, null, new AdManager.AdLoadListener() {
			@Override
			public void onAdLoaded(e adManager, Object tag, com.dcmobile.a error) {
				// A null ad leaves the view hidden; the error argument is not read.
				if (adManager != null) {
					bindAd(adManager);
				}
			}
		});
	}

	public void setAdId(int adId) {
		// Every call starts a new load, even with the same id.
		this.adId = adId;
		loadAd();
	}
}
