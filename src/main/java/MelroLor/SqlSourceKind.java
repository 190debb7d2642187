/*
 * Kinds of SQL row source, such as simple tables, nested joins and queries, and pivots.
 */
package MelroLor;

public enum SqlSourceKind {
	NestedJoin,
	NestedQuery,
	SimpleTable,
	JoinPart,
	CrossApply,
	Pivot,
	TVF
}
