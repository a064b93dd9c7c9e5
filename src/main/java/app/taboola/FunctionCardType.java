/*
 * Registers the "function" card type with the given style through BaseCardType.
 */
package app.taboola;

/** The view of a "function" card. */
public class FunctionCardType extends BaseCardType {
    public FunctionCardType(String style) {
        super("function", style);
    }
}
