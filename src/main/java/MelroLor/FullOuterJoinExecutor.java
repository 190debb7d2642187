package MelroLor;

import java.util.List;

/*
 * Runs the FULL OUTER JOIN rule over a query block. What it changes is not known: the
 * statement is left unchanged.
 */
class FullOuterJoinExecutor {

	private final BaseRewriter parent;
	private final List<Exception> errors;

	FullOuterJoinExecutor(BaseRewriter parent, List<Exception> errors) {
		this.parent = parent;
		this.errors = errors;
	}

	void execute(Statement2 statement, Context context, Options options) {
	}
}
