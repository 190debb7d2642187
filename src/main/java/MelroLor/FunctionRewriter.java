package MelroLor;

/*
 * One rewrite of a function column: rewrite(column) is called only when
 * accepts(column) is true. The base accepts nothing.
 */
abstract class FunctionRewriter {

	boolean accepts(ColumnReference column) {
		return false;
	}

	Object rewrite(ColumnReference column) throws Exception {
		return column;
	}
}
