package MelroLor;

/* Base of components. */
public class ComponentBase {
}
