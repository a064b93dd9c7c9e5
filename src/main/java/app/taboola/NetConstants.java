package app.taboola;

/** The Wi-Fi transfer's network settings. */
public class NetConstants {
    /** The TCP port of the receive server, which answers the hostname probe and takes files. */
    public static int port = 59170;

    /** The body of the hostname probe. */
    public static String requestBody = "hostname";

    /**
     * This device's address for the transfer, when set (system property "transfer.address"): the
     * subnet scan, the discovery's network interface and the receive server then use it instead of
     * the Wi-Fi address. Tests and local runs point it at loopback, e.g. 127.0.0.1.
     */
    public static String localAddress = System.getProperty("transfer.address");
}
