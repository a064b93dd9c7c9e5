/*
 * Holds one transfer's receiver address, key and file entries; TransferSession raises sentCount
 * after each file it sends.
 */
package app.taboola;

import java.util.List;

/** What a transfer sends and to whom: entries are "path" or "path\nname to send it under". */
public class TransferInfo {
    public final String address;
    public final String key;
    public final List<String> files;
    public int sentCount;

    public TransferInfo(String address, String key, List<String> files) {
        this.address = address;
        this.key = key;
        this.files = files;
    }
}
