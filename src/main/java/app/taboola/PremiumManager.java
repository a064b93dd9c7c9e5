/*
 * Keeps one process-wide premium flag and two listener lists. purchase hands the product to
 * BillingStore, whose callback calls onPurchaseFinished. That sets the flag on the first paid
 * answer and tells state listeners of the change once, then tells purchase listeners of every
 * answer, paid or not. The flag starts false and no code here clears it.
 */
package app.taboola;

import android.app.Activity;

import com.pelvorix.android.statistics.TraceRoute;

import java.util.ArrayList;
import java.util.List;

import billing.BillingStore;

/**
 * The app's premium state. A purchase goes to the store's billing; only a paid answer makes the
 * app premium. Purchase listeners hear every answer, state listeners only a change of state.
 */
public class PremiumManager {
    private static final PremiumManager instance = new PremiumManager();
    private final List<PremiumStateListener> stateListeners = new ArrayList<>();
    private final List<PurchaseListener> purchaseListeners = new ArrayList<>();
    private boolean premium;

    public static PremiumManager getInstance() {
        return instance;
    }

    public boolean isPremium() {
        return premium;
    }

    public void addListener(PremiumStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeListener(PremiumStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addListener(PurchaseListener listener) {
        purchaseListeners.add(listener);
    }

    public void removeListener(PurchaseListener listener) {
        purchaseListeners.remove(listener);
    }

    /** Buys the product; the answer comes later to the purchase listeners, on the main thread. */
    public void purchase(Activity activity, String productId, int source, String from, TraceRoute route) {
        BillingStore.purchase(activity, productId, new BillingStore.Callback() {
            @Override
            public void onPurchaseResult(String product, boolean paid) {
                onPurchaseFinished(paid);
            }
        });
    }

    private void onPurchaseFinished(boolean paid) {
        if (paid && !premium) {
            premium = true;
            // Iterates over a copy so a listener may add or remove listeners from inside its
            // callback without a ConcurrentModificationException.
            for (PremiumStateListener listener : new ArrayList<>(stateListeners)) {
                listener.onStateChanged(true);
            }
        }
        // Purchase listeners run after state listeners, so after a paid answer they already see
        // isPremium return true.
        for (PurchaseListener listener : new ArrayList<>(purchaseListeners)) {
            listener.onPurchaseFinished(paid);
        }
    }
}
