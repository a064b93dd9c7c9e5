/*
 * Registers the "adunlock" type with the base binding and adds nothing else.
 */
package app.taboola;

/** The view of a "adunlock" card. */
public class AdUnlockCardType extends BaseCardType {
    public AdUnlockCardType(String style) {
        super("adunlock", style);
    }
}
