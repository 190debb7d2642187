package MelroLor;

/* Resolves a named variable of a text template. */
interface VariableResolver {
	/* Appends the variable's value and returns true, or false when the name is unknown. */
	boolean resolveVariable(StringBuffer value, String variable);
}
