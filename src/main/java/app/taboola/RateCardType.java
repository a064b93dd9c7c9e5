/*
 * Registers the card view under the type name "rate" with the given style.
 */
package app.taboola;

/** The view of a "rate" card. */
public class RateCardType extends BaseCardType {
    public RateCardType(String style) {
        super("rate", style);
    }
}
