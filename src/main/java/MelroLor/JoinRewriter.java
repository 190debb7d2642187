package MelroLor;

import java.util.List;

/*
 * Makes the implicit joins of one kind in a query block explicit. What it
 * changes is not known: the block is left unchanged.
 */
class JoinRewriter {

	private final JoinConditionResolver resolver;
	private final List<Exception> errors;
	private final JoinType joinType;

	JoinRewriter(JoinConditionResolver resolver, List<Exception> errors, JoinType joinType) {
		this.resolver = resolver;
		this.errors = errors;
		this.joinType = joinType;
	}

	void rewrite(BlockMarker block, Context context, Options options) {
	}
}
