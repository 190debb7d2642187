package MelroLor;

/*
 * Writes a statement as text.
 */
public abstract class StatementWriter {

	public abstract String write(NestedStatement statement) throws Exception;
}
