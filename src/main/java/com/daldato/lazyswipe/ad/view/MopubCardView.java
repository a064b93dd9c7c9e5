/*
 * Card that hosts the MoPubView supplied by the ad inside a ScrollView, with an animated arrow
 * that hints at more content below. The constructors bind at once. initView inflates the layout a
 * single time and shortens the scroll container by the navigation bar height. bindData attaches
 * the MoPubView with auto-refresh off, starts the arrow animation, and on small or short screens
 * lets the container wrap its content and hides the arrow. A touch listener hides the arrow once
 * the view is scrolled to the bottom. release detaches the MoPubView after the base cleanup.
 */
package com.daldato.lazyswipe.ad.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dcmobile.AdData;
import com.daldato.lazyswipe.R;
import com.mopub.mobileads.MoPubView;

import app.taboola.DeviceUtil;
import app.taboola.FeatureUtil;
import app.taboola.Logger;

/**
 * Mopub广告
 */
public class MopubCardView extends AdCardView {

	private View cardView;

	private ScrollView scrollView;

	private MoPubView mopubView;

	private ImageView arrowView;

	public MopubCardView(Context context, AdData duAdData) {
		this(context, duAdData, false);
	}

	public MopubCardView(Context context, AdData duAdData, boolean compactMode) {
		super(context, duAdData, compactMode);
		bindData();
	}

	/**
	 * Subtracts the navigation bar height (its y size) from the layout height; for example, 900 px
	 * minus 96 px gives 804 px.
	 */
	private void adjustHeight() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollView
				.getLayoutParams();
		lp.height = lp.height - FeatureUtil.getNavigationBarSize(context).y;
		scrollView.setLayoutParams(lp);
	}

	@Override
	protected void initView() {
		if (inflated) {
			return;
		}

		cardView = inflate(context, R.layout.swipe_mpb_ad_card, this);
		scrollView = (ScrollView) cardView
				.findViewById(R.id.ad_card_mpb_container);
		adjustHeight();
		arrowView = (ImageView) cardView.findViewById(R.id.ad_card_mpb_arrow);
		inflated = true;
	}

	@Override
	protected void handleClick(View view) {
		Logger.log("View", "onView Clicked , View Title :" + adData.getTitle());
	}

	@Override
	protected void bindData() {
		initView();
		mopubView = (MoPubView) adData.getAdView();
		// A view can have only one parent. An already attached MoPubView throws in debug builds
		// and, in other builds, stops binding and leaves the scroll view empty.
		if (mopubView.getParent() != null) {
			if (Logger.DEBUG) {
				throw new IllegalArgumentException(
						"MoPubView cant`t has parent");
			}
			return;
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Auto-refresh is switched off, so the banner stays on the ad it was given.
		mopubView.setAutorefreshEnabled(false);
		scrollView.addView(mopubView, lp);
		// Keeps the ad's inner views from taking focus.
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		AnimationDrawable animationDrawable = (AnimationDrawable) getResources()
				.getDrawable(
						R.drawable.du_swipe_mpb_ad_card_arrow_anim);

		arrowView.setImageDrawable(animationDrawable);
		animationDrawable.start();

		// On small or short screens this replaces the height set by adjustHeight with WRAP_CONTENT
		// and hides the arrow.
		if (DeviceUtil.isSmallScreen(context)
				|| DeviceUtil.isShortScreen(context)) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollView
					.getLayoutParams();
			layoutParams.height = LayoutParams.WRAP_CONTENT;

			scrollView.setLayoutParams(layoutParams);
			arrowView.setVisibility(View.GONE);
		}

		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every branch returns false, so the ScrollView still receives and handles the
				// touch itself.
				if (scrollView.getChildCount() <= 0) {
					return false;
				}
				View childView = scrollView.getChildAt(0);
				// Bottom is reached when scrollY equals child height minus viewport height; for a
				// 1500 px child in an 800 px view, that is scrollY 700. The test is exact
				// equality.
				if (childView.getHeight() - scrollView.getHeight() == scrollView
						.getScrollY()) {
					arrowView.setVisibility(View.GONE);
					return false;
				} else {
					arrowView.setVisibility(View.VISIBLE);
					return false;
				}
			}
		});
	}

	@Override
	public void release() {
		// Runs after the ad is destroyed and removes the MoPubView from the scroll view, so the
		// view no longer has this parent.
		super.release();
		if (scrollView != null) {
			scrollView.removeAllViews();
		}
	}

	/**
	 * Set during bindData, before the parent check, so it is non-null after construction even when
	 * the view could not be attached.
	 */
	public MoPubView getMopubView() {
		return mopubView;
	}
}
