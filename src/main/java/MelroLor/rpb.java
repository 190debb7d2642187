package MelroLor;

/*
 * The clause of a query a node belongs to.
 */
public enum rpb {
	Select, Join, Where, GroupBy, Having, OrderBy
}
