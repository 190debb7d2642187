/*
 * Package-private ValueDisplayBase subclass; its constructor forwards all three arguments
 * unchanged.
 */
package MelroLor;

class FlaggedValueDisplay extends ValueDisplayBase {
    public FlaggedValueDisplay(ValueDisplay display, boolean enabled, boolean active) {
        super(display, enabled, active);
    }

}
