package MelroLor;

import java.util.List;

/*
 * Makes the implicit joins of one kind in a query block explicit. What it
 * changes is not known: the block is left unchanged.
 */
class JoinRewriter {

	JoinRewriter(JoinConditionResolver resolver, List<Exception> errors, JoinType joinType) {
	}

	void rewrite(BlockMarker block, Context context, Options options) {
	}
}
