/*
 * Image-and-text banner card. The constructor binds at once. initView inflates the banner layout a
 * single time and switches the icon placeholder to the card background. bindData fills the icon,
 * title, optional description and call-to-action text. registerClick limits the clickable area to
 * the icon and CTA for ad channel types 2 and 10, and registers the whole card otherwise.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 图文广告
 */
public class BannerAdCardView extends AdCardView {
	private View cardView;

	public BannerAdCardView(Context context, AdData duAdData) {
		super(context, duAdData);
		// Runs after super, because initAd has already set adData and imageLoader, which bindData
		// needs.
		bindData();
	}

	@Override
	protected void initView() {
		if (inflated) {
			return;
		}

		// Overrides the base placeholder before any image is requested, so the icon shows the card
		// background while loading, for an empty URI or on failure.
		iconOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.swipe_ad_card_icon_bg)
				.showImageForEmptyUri(R.drawable.swipe_ad_card_icon_bg)
				.showImageOnFail(R.drawable.swipe_ad_card_icon_bg)
				.bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options())
				.cacheInMemory(false).cacheOnDisk(true).build();

		cardView = inflate(context, R.layout.swipe_banner_ad_card, this);
		iconView = (ImageView) cardView.findViewById(R.id.ad_icon);
		titleView = (TextView) cardView.findViewById(R.id.ad_title);
		descView = (TextView) cardView.findViewById(R.id.ad_desc);

		ctaView = (TextView) cardView.findViewById(R.id.ad_call_to_action);

		inflated = true;
	}

	@Override
	protected void handleClick(View view) {

	}

	@Override
	protected void bindData() {
		initView();

		imageLoader.displayImage(adData.getIconUrl(), iconView, iconOptions);
		titleView.setText(adData.getTitle());
		// A null or empty description sets the view to GONE so it takes no space; any other value
		// makes it visible again, which matters if the card is bound again.
		if (TextUtils.isEmpty(adData.getShortDesc())) {
			descView.setVisibility(View.GONE);
		} else {
			descView.setVisibility(View.VISIBLE);
			descView.setText(adData.getShortDesc());
		}

		ctaView.setText(adData.getCallToAction());
	}

	/**
	 * 对部分广告渠道只绑定 icon 和 cta 的点击
	 */
	@Override
	public void registerClick() {
		// For channel 2 or 10 only the icon and CTA views are passed as click targets. The card is
		// also made clickable. Unlike the base method, neither branch calls setupAdClickListener.
		if (adData != null && (adData.getChannelType() == 2
				|| adData.getChannelType() == 10)) {
			List<View> clickViews = new ArrayList<>();
			clickViews.add(iconView);
			clickViews.add(ctaView);
			adData.registerViewForInteraction(this, clickViews);

			this.setClickable(true);
			return;
		}

		adData.registerViewForInteraction(this);
	}
}
