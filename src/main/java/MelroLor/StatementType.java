package MelroLor;

/*
 * The kind of a statement or SQL request.
 */
public enum StatementType {
	UNKNOWN, SELECT, ADD_FOREIGN_KEY
}
