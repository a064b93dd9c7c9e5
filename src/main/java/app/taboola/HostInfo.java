/*
 * Plain holder for a found device's details; identity rests on the address alone.
 */
package app.taboola;

/** A device found on the network that can receive files; two are the same when their addresses are. */
public class HostInfo {
    public String address;
    public String name;
    public boolean isLocal;
    public Object extra;
    /** True for a device reached by joining its own hotspot, whose name is ssid. */
    public boolean apMode;
    public String ssid;
    public String key;

    @Override
    public boolean equals(Object o) {
        // Devices with the same address match even when their names differ; a null address matches
        // nothing.
        return o instanceof HostInfo && address != null && address.equals(((HostInfo) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
