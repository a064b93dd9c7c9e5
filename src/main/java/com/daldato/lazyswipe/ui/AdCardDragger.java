/*
 * Declares only the DraggerListener callbacks. AdCardContainer fires onDragStart once per pull and
 * onDragProgress on each move, then onDragSettle on release, and onDragEnd followed by onDragIdle
 * when the settle animation ends.
 */
package com.daldato.lazyswipe.ui;

/** Tells how a pull-down of the ad card goes. */
public class AdCardDragger {
    public interface DraggerListener {
        /** A pull starts; isUserRefresh when the card was already open. */
        void onDragStart(boolean isUserRefresh);

        /** The card is pulled offset pixels down. */
        void onDragProgress(int offset);

        void onDragIdle();

        /** The finger is lifted; dragging when the pull went far enough to open the card. */
        void onDragSettle(boolean isUserRefresh, boolean dragging);

        /** The card has settled; finished when it was already open before this pull. */
        void onDragEnd(boolean isUserRefresh, boolean finished);
    }
}
