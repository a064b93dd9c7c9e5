/*
 * Card with an icon, title, call-to-action and a wide main image whose height follows the screen
 * width. The constructor binds at once. initView, a single time, rebuilds both option sets,
 * computes the image size, inflates the layout and fixes the image view's height. bindData sets
 * the texts and starts both image loads. When the main image arrives, the callback replaces it
 * with a drawable that rounds only the top corners, and clickInfo is then set to the ad's source
 * type.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;

import app.taboola.DensityUtil;
import app.taboola.ImageLoadCallback;

/**
 * 图文广告卡片
 */
public class BigImageAdCardView extends AdCardView {
	private View cardView;

	private RoundedImageView bigImageView;

	private int imageWidth;

	private int imageHeight;

	public BigImageAdCardView(Context context, AdData duAdData) {
		super(context, duAdData);
		bindData();
	}

	@Override
	protected void initView() {
		if (inflated) {
			return;
		}

		iconOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.swipe_ad_card_icon_bg)
				.showImageForEmptyUri(R.drawable.swipe_ad_card_icon_bg)
				.showImageOnFail(R.drawable.swipe_ad_card_icon_bg)
				.bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options())
				.cacheInMemory(false).cacheOnDisk(true).build();

		imageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options())
				.cacheInMemory(false).cacheOnDisk(true).build();

		// Screen width minus the margin on both sides; for example, 1080 px with a 24 px margin
		// gives 1032 px.
		imageWidth = context.getResources().getDisplayMetrics().widthPixels
				- context.getResources().getDimensionPixelSize(R.dimen.sl_big_ad_margin) * 2;

		// Width over 1.9, truncated to an int: 1032 / 1.9 = 543.15, giving 543 px.
		imageHeight = (int) (imageWidth / 1.9);

		cardView = inflate(context, R.layout.swipe_big_ad_card, this);
		iconView = (ImageView) cardView.findViewById(R.id.ad_icon);
		titleView = (TextView) cardView.findViewById(R.id.ad_title);

		ctaView = (TextView) cardView.findViewById(R.id.ad_call_to_action);

		bigImageView = (RoundedImageView) cardView
				.findViewById(R.id.ad_big_image);

		// Only the height is applied. Setting it before the image loads reserves the space, so the
		// card does not change size when the bitmap arrives.
		ViewGroup.LayoutParams imageviewLayoutParams = bigImageView.getLayoutParams();
		imageviewLayoutParams.height = imageHeight;
		bigImageView.setLayoutParams(imageviewLayoutParams);

		inflated = true;
	}

	@Override
	protected void handleClick(View view) {
	}

	@Override
	protected void bindData() {
		initView();

		titleView.setText(adData.getTitle());

		ctaView.setText(adData.getCallToAction());

		imageLoader.displayImage(adData.getIconUrl(), iconView, iconOptions);

		// The loader first shows the bitmap itself, then the callback swaps in a RoundedDrawable
		// with a 3 dp radius. Flags 3 = 1 + 2 select top-left and top-right, so the bottom corners
		// stay square.
		imageLoader.displayImage(adData.getImageUrl(), bigImageView, imageOptions,
				new ImageLoadCallback() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A null bitmap leaves whatever the loader displayed in place.
						if (loadedImage != null) {
							bigImageView.setRoundedBitmap(loadedImage,
									DensityUtil.dipToPx(context, 3), 3);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});

		// Lets AdCardClickListener.onCardClick receive the source type when the ad is clicked.
		clickInfo = adData.getSourceType();
	}
}
