/*
 * Wraps a single AdMob native ad in either the app-install or the content format; the constructor
 * that is used sets one of the two fields. Each getter checks the install ad first, then the
 * content ad, and reads the matching asset, turning text into a String and images into URI
 * strings. When neither field is set, the text and URL getters return null.
 */
package com.nortavel;

import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

public class NativeAdWrapper {
	public NativeContentAd contentAd;
	public NativeAppInstallAd installAd;

	public NativeAdWrapper(NativeAppInstallAd installAd) {
		this.installAd = installAd;
	}

	public NativeAdWrapper(NativeContentAd contentAd) {
		this.contentAd = contentAd;
	}

	public boolean hasInstallAd() {
		return this.installAd != null;
	}

	public boolean hasContentAd() {
		return this.contentAd != null;
	}

	public String getHeadline() {
		if (hasInstallAd()){
			return toText(this.installAd.getHeadline());
		}
		if (hasContentAd()){
			return toText(this.contentAd.getHeadline());
		}
		return null;
	}

	public String getBody() {
		if (hasInstallAd()){
			return toText(this.installAd.getBody());
		}
		if (hasContentAd()){
			return toText(this.contentAd.getBody());
		}
		return null;
	}

	public String getCallToAction() {
		if (hasInstallAd()){
			return toText(this.installAd.getCallToAction());
		}
		if (hasContentAd()){
			return toText(this.contentAd.getCallToAction());
		}
		return null;
	}

	public String getImageUrl() {
		String str = null;
		List<NativeAd.Image> images;
		if (hasInstallAd()) {
			// Only the first image is used; a missing or empty list leaves the result null.
			images = this.installAd.getImages();
			if (images != null) {
				if (images.size() > 0){
					str = images.get(0).getUri().toString();
				}
			}
		} else if (hasContentAd()) {
			images = this.contentAd.getImages();
			if (images != null) {
				if (images.size() > 0){
					return images.get(0).getUri().toString();
				}
			}
		}
		return str;
	}

	// Content ads fall back to the first image when they have no usable logo
	public String getIconUrl() {
		String str = null;
		if (hasInstallAd()) {
			// An install ad's icon is used as is, so a null icon gives null, with no image
			// fallback.
			NativeAd.Image icon = this.installAd.getIcon();
			if (icon != null){
				str = icon.getUri().toString();
			}
		} else if (hasContentAd()) {
			NativeAd.Image logoImage = this.contentAd.getLogo();
			if (logoImage != null) {
				Uri uri = logoImage.getUri();
				if (uri != null) {
					return uri.toString();
				}
				return getImageUrl();
			}
			return getImageUrl();
		}
		return str;
	}

	public float getStarRating() {
		if (hasInstallAd()) {
			// Only install ads carry a rating here.
			Double starRating = this.installAd.getStarRating();
			if (starRating != null) {
				return starRating.floatValue();
			}
		}
		// 4.5 is returned for content ads, for install ads without a rating, and when neither
		// field is set.
		return 4.5f;
	}

	public void destroy() {
		// Each format that is set is destroyed.
		if (this.contentAd != null) {
			this.contentAd.destroy();
		}
		if (this.installAd != null) {
			this.installAd.destroy();
		}
	}

	// A missing asset stays null rather than becoming the text "null"
	private static String toText(CharSequence text) {
		return text != null ? text.toString() : null;
	}
}
