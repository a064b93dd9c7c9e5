/*
 * Receives the new premium value after PremiumManager has already changed its flag.
 */
package app.taboola;

/** Told when the app becomes premium, or stops being so. */
public interface PremiumStateListener {
    void onStateChanged(boolean premium);
}
