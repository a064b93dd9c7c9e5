/*
 * Called by PremiumManager for every purchase answer, paid or not.
 */
package app.taboola;

/** Told how each purchase ended: true when it was paid. */
public interface PurchaseListener {
    void onPurchaseFinished(boolean success);
}
