/*
 * Binds the card type name "widget" to whatever style the caller passes.
 */
package app.taboola;

/** The view of a "widget" card. */
public class WidgetCardType extends BaseCardType {
    public WidgetCardType(String style) {
        super("widget", style);
    }
}
