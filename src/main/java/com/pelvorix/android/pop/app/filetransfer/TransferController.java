/*
 * Finds receiving devices three ways. DeviceDiscovery announcements and HostScanner probes arrive
 * through the callbacks. The last Wi-Fi scan results are read once per startDiscovery for hotspot
 * names in the receive screen's form. Every finding passes through report, which posts to the main
 * thread and reports a new address as found and a known one as updated. For a hotspot device,
 * setTargetHost and then connect join its open network, and a network-state receiver reports the
 * connection with the gateway as the device's address.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Base64;

import com.pelvorix.android.util.WifiUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.taboola.HostInfo;
import app.taboola.WifiApUtils.NameEncoder;

/**
 * The sending side's search for receiving devices: it listens for their announcements
 * (DeviceDiscovery), probes the subnet (HostScanner) and reads the Wi-Fi scan results for hotspots
 * named by a Receive screen, and reports each device on the main thread, first as found, then as
 * updated. connect() joins the hotspot of a device in hotspot mode.
 */
public class TransferController implements DeviceDiscovery.DiscoveryListener, HostScanner.ScanListener {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Addresses already reported since the last startDiscovery; added to only inside report's
     * posted runnables.
     */
    private final Set<String> found = new HashSet<>();
    private Listener listener;
    private DeviceDiscovery discovery;
    private HostScanner scanner;
    private HostInfo target;
    private BroadcastReceiver joinReceiver;

    public interface Listener {
        void onPeerFound(HostInfo peer);

        void onPeerUpdated(HostInfo peer);

        void onPeerConnected(HostInfo peer);
    }

    public TransferController(Context context) {
        // Keeps the application context, so the registered receiver and the system services do not
        // depend on any one activity.
        this.context = context.getApplicationContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startDiscovery() {
        // Stopping first means a repeated start never leaves an earlier discovery or scanner
        // running.
        stopDiscovery();
        found.clear();
        discovery = new DeviceDiscovery();
        discovery.setListener(this);
        discovery.startReceiving();
        scanner = new HostScanner(context, this);
        scanner.start();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getScanResults gives what the last system scan found; no new scan is requested here, and
        // a null list counts as empty.
        List<ScanResult> results = wifi.getScanResults();
        for (ScanResult result : results == null ? Collections.<ScanResult>emptyList() : results) {
            // The Receive screen's hotspot name: Base64("-" + 2 characters) + "_" + Base64(receive code)
            String[] parts = result.SSID.split("_");
            try {
                // Base64.decode throws IllegalArgumentException on bad input; the catch below
                // turns that into a skip instead of ending the loop.
                if (parts.length == 2 && new String(Base64.decode(parts[0], Base64.NO_WRAP)).startsWith("-")) {
                    HostInfo hi = new HostInfo();
                    hi.apMode = true;
                    hi.ssid = result.SSID;
                    // The name shown is the decoded second part; address stays unset until connect
                    // fills it in with the gateway.
                    hi.name = new String(Base64.decode(parts[1], Base64.NO_WRAP));
                    report(hi);
                }
            } catch (IllegalArgumentException e) {
                // Not Base64, so not a receiver's hotspot
            }
        }
    }

    public void stopDiscovery() {
        if (discovery != null) {
            discovery.stopReceiving();
            discovery = null;
        }
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
    }

    @Override
    public void onDeviceFound(HostInfo hi) {
        report(hi);
    }

    @Override
    public void onHostFound(HostInfo hi) {
        report(hi);
    }

    private void report(final HostInfo hi) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener the finding is dropped, not queued, and its address is not
                // recorded.
                if (listener == null) {
                    return;
                }
                // add returns false for an address already seen, so a host reported by both the
                // scanner and an announcement is found once and then updated.
                if (found.add(hi.address)) {
                    listener.onPeerFound(hi);
                } else {
                    listener.onPeerUpdated(hi);
                }
            }
        });
    }

    public void setTargetHost(HostInfo host) {
        target = host;
    }

    public String getKey() {
        // Null until setTargetHost has been called.
        return target == null ? null : target.key;
    }

    /**
     * Joins the target's open hotspot. Once joined, the target's address is the network's gateway
     * and onPeerConnected follows; if the platform refuses, nothing follows.
     */
    public void connect() {
        // Any earlier join receiver is unregistered first, so at most one is ever registered.
        cancelConnect();
        final HostInfo host = target;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID in double quotes; KeyMgmt.NONE makes this an open
        // network entry.
        config.SSID = "\"" + host.ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int networkId = wifi.addNetwork(config);
        // addNetwork returns -1 when refused; then, or when enabling fails, no receiver is
        // registered.
        if (networkId == -1 || !wifi.enableNetwork(networkId, true)) {
            return;
        }
        joinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Every network-state change is checked. The join counts as done only when the
                // current SSID, passed through the same NameEncoder.encode as the target's,
                // matches it.
                if (NameEncoder.encode(host.ssid).equals(NameEncoder.encode(WifiUtils.getCurrentSsid()))) {
                    // Unregistering first makes the callback run only once, however many state
                    // broadcasts follow.
                    cancelConnect();
                    // The gateway is read from DHCP after the join, so it is the address on the
                    // joined network.
                    host.address = getGatewayAddress();
                    if (listener != null) {
                        listener.onPeerConnected(host);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // From TIRAMISU on, a runtime receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps it to the app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(joinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(joinReceiver, filter);
        }
    }

    /** The joined network's gateway: a device in hotspot mode, once its hotspot is joined. */
    public String getGatewayAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // formatIpAddress turns the int held in DhcpInfo into dotted form.
        return Formatter.formatIpAddress(wifi.getDhcpInfo().gateway);
    }

    public void cancelConnect() {
        if (joinReceiver != null) {
            // unregisterReceiver throws for a receiver that is not registered; the null check and
            // reset make repeated calls do nothing.
            context.unregisterReceiver(joinReceiver);
            joinReceiver = null;
        }
    }
}
