/*
 * Starts the hotspot through WifiApUtils and turns the platform's hotspot broadcasts into two
 * reports for the HotspotListener. Call register before starting so the enabled broadcast is
 * heard, and release when done. startHotspot keeps its configuration for getHotspotConfig. A
 * failed start is reported at once as disabled instead of waiting for a broadcast.
 */
package app.taboola;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pelvorix.android.util.WifiApUtils;

/**
 * Runs the receiving device's hotspot and reports its state: 13 when it is on, 12 when it is off.
 * Where the platform refuses an app's hotspot, starting it reports 12.
 */
public class HotspotManager {
    public static final int STATE_DISABLED = 12;
    public static final int STATE_ENABLED = 13;
    private static final String ACTION_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private final Context context;
    private final HotspotListener listener;
    private WifiConfiguration config;
    private boolean registered;

    public interface HotspotListener {
        void onHotspotStateChanged(int state);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the platform's states: 10 disabling, 11 disabled, 12 enabling, 13 enabled, 14 failed
            int state = intent.getIntExtra("wifi_state", 14);
            // A broadcast without the extra counts as 14 and reports disabled; the in-between
            // states 10 and 12 report nothing, so the listener hears only settled results.
            if (state == 13) {
                listener.onHotspotStateChanged(STATE_ENABLED);
            } else if (state == 11 || state == 14) {
                listener.onHotspotStateChanged(STATE_DISABLED);
            }
        }
    };

    public HotspotManager(Context context, HotspotListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(ACTION_AP_STATE_CHANGED);
        // The export flag argument exists from API 33; a receiver marked not exported still gets
        // system broadcasts such as this one.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        registered = true;
    }

    /** Receives over the joined Wi-Fi network: Wi-Fi is turned on if it is off. */
    public void useWifiNetwork() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        }
    }

    public void startHotspot(WifiConfiguration config) {
        // Kept even when the start fails, so getHotspotConfig returns the last attempted
        // configuration.
        this.config = config;
        if (!WifiApUtils.setWifiApEnabled(config, true)) {
            listener.onHotspotStateChanged(STATE_DISABLED);
        }
    }

    /** The configuration the hotspot was last started with. */
    public WifiConfiguration getHotspotConfig() {
        return config;
    }

    public void release() {
        // The flag lets release run twice, or before register, without unregistering an unknown
        // receiver, which throws.
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
