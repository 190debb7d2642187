package MelroLor;

/*
 * Kind of a SQL request.
 */
public enum StatementType {
	UNKNOWN, SELECT
}
