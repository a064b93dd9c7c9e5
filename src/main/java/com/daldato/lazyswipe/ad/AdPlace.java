/*
 * Constant placement ids, one for each swipe-window slot.
 */
package com.daldato.lazyswipe.ad;

/** Ad placement ids of the swipe window's slots (the pull-down view's cards use 0). */
public class AdPlace {
    public static final int COLUMN = 101;
    public static final int GIFT_BOX = 102;
}
