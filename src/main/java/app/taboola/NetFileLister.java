/*
 * Builds the network root's listing from the device's own interface addresses; only the root has
 * entries.
 */
package app.taboola;

import android.content.Context;

import com.pelvorix.fs.FileEntry;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the network places under a "net://" path. The root "net://" holds one folder for each
 * IPv4 address of this device's network interfaces, e.g. "net://192.168.1.5/"; nothing is sent.
 */
public class NetFileLister {
    public static final String ROOT = "net://";

    public static List<FileEntry> list(Context context, String path) {
        List<FileEntry> entries = new ArrayList<>();
        if (!ROOT.equals(path)) {
            return entries;
        }
        try {
            // Every interface is walked, including loopback and interfaces that are down, and each
            // IPv4 address gives its own folder; IPv6 addresses are skipped.
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(iface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        String host = address.getHostAddress();
                        entries.add(new NetEntry(ROOT + host + "/"));
                    }
                }
            }
        } catch (SocketException e) {
            // A failure while enumerating returns the entries gathered so far.
            e.printStackTrace();
        }
        return entries;
    }

    /** A network place, known by its "net://" path. */
    static class NetEntry implements FileEntry {
        private final String path;

        NetEntry(String path) {
            this.path = path;
        }

        @Override
        public String getPath() {
            return path;
        }
    }
}
