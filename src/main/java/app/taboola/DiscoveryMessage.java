/*
 * Converts a device announcement between its fields and its JSON text. encode writes the three
 * fields under name, address and action, and the parsing constructor reads them back.
 */
package app.taboola;

import org.json.JSONException;
import org.json.JSONObject;

/** The datagram a receiving device announces itself with: its name, address and action, as JSON. */
public class DiscoveryMessage {
    /**
     * Empty by default, so a message whose fields were never set still encodes all three keys.
     */
    public String deviceName = "";
    public String hostAddress = "";
    public String action = "";

    public DiscoveryMessage() {
    }

    /** Reads an encoded message; anything else gives empty fields. */
    public DiscoveryMessage(String encoded) {
        try {
            JSONObject json = new JSONObject(encoded);
            deviceName = json.optString("name");
            hostAddress = json.optString("address");
            // optString gives an empty text for a missing key. A text that fails to parse leaves
            // all three fields empty, because parsing comes before any assignment.
            action = json.optString("action");
        } catch (JSONException e) {
            // not a discovery message
        }
    }

    public String encode() {
        try {
            return new JSONObject().put("name", deviceName).put("address", hostAddress).put("action", action).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
