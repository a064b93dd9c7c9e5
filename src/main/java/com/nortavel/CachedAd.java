/*
 * A single-method interface; what counts as fresh is up to each implementation.
 */
package com.nortavel;

/** An ad kept for later; isFresh() is true while the ad is still fresh enough to show. */
public interface CachedAd {
	boolean isFresh();
}
