/*
 * Marker interface that adds nothing to ResultHandler, giving SQL result handlers their own type.
 */
package MelroLor;

public interface SqlResultHandler extends ResultHandler {
}
