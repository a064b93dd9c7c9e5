/*
 * One of two outcomes for each load: the built AdCardView or an AdError.
 */
package com.daldato.lazyswipe.ad.view;

import com.dcmobile.AdError;

/** Receives the card a load built, or the load's error. */
public interface AdCardListener {
    void onSuccess(AdCardView card);

    void onFail(AdError error);
}
