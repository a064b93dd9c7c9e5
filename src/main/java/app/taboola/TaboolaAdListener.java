/*
 * Callbacks a widget calls as its ad loads, fails with a reason, opens, is clicked and closes.
 */
package app.taboola;

/** The ad events of a TaboolaWidget. */
public interface TaboolaAdListener {
    void onAdClicked();

    void onAdLoaded();

    void onAdFailedToLoad(String reason);

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
