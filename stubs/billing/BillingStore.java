/*
 * Stand-in for the app store's billing service, which cannot be had here. Every purchase is
 * answered unpaid, unless a test's own call to setPaid has marked that product paid. The answer
 * comes on the main thread after purchase returns, as a store's would.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingStore {
    private static final Set<String> paidProducts = new HashSet<>();

    public interface Callback {
        void onPurchaseResult(String productId, boolean paid);
    }

    /** For tests only: the store answers paid for this product from now on. */
    public static synchronized void setPaid(String productId) {
        paidProducts.add(productId);
    }

    private static synchronized boolean isPaid(String productId) {
        return paidProducts.contains(productId);
    }

    public static void purchase(Activity activity, final String productId, final Callback callback) {
        final boolean paid = isPaid(productId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPurchaseResult(productId, paid);
            }
        });
    }
}
