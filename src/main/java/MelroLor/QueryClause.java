package MelroLor;

/*
 * The clause of a query a node belongs to.
 */
public enum QueryClause {
	Select, Join, Where, GroupBy, Having, OrderBy
}
