package MelroLor;

/*
 * The clause an ExpressionRewriter is walking.
 */
public enum ClauseType {
	COLUMNS, CRITERIA
}
