/*
 * Five event hooks; onFailedToLoad carries the error code, the others carry nothing.
 */
package com.nortavel;

/** The AdMob events of one native ad, as NativeAdAdapter hands them on. */
public interface NativeAdCallback {
	void onClosed();

	void onFailedToLoad(int errorCode);

	void onLeftApplication();

	void onLoaded();

	void onOpened();
}
