package MelroLor;

/*
 * The kind of a statement.
 */
public enum StatementType {
	SELECT, ADD_FOREIGN_KEY, UNKNOWN
}
