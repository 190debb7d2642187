/*
 * Concrete subclass of ComponentBase that declares no members of its own.
 */
package MelroLor;

public class DefaultBase extends ComponentBase {
}
