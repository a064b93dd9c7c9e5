/*
 * Fixes the card type to "whatsnew" with the default style for every instance.
 */
package app.taboola;

/** The view of a "whatsnew" card, always in the default style. */
public class WhatsNewCardType extends BaseCardType {
    public WhatsNewCardType() {
        super("whatsnew", "default");
    }
}
