/*
 * Registers the card view under the type name "premium" with the given style.
 */
package app.taboola;

/** The view of a "premium" card. */
public class PremiumCardType extends BaseCardType {
    public PremiumCardType(String style) {
        super("premium", style);
    }
}
