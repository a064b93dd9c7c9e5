/*
 * Registers the "permission" card type with the given style through BaseCardType.
 */
package app.taboola;

/** The view of a "permission" card. */
public class PermissionCardType extends BaseCardType {
    public PermissionCardType(String style) {
        super("permission", style);
    }
}
