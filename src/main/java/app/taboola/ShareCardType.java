/*
 * Binds the "share" card kind to a given style through the base card type.
 */
package app.taboola;

/** The view of a "share" card. */
public class ShareCardType extends BaseCardType {
    public ShareCardType(String style) {
        super("share", style);
    }
}
