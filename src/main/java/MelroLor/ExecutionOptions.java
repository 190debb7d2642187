package MelroLor;

/*
 * Options of a script run.
 */
public class ExecutionOptions {
	// push with item= pushes a copy of the named item and empties the original
	public boolean copyItems;
}
