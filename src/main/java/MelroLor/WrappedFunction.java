package MelroLor;

/*
 * A function implementation wrapped by a built-in function.
 */
public interface WrappedFunction {
}
