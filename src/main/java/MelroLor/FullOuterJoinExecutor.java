package MelroLor;

import java.util.List;

/*
 * Runs the FULL OUTER JOIN rule over a query block. What it changes is not known: the
 * statement is left unchanged.
 */
class FullOuterJoinExecutor {

	FullOuterJoinExecutor(BaseRewriter parent, List<Exception> errors) {
	}

	void execute(SqlStatement statement, Context context, Options options) {
	}
}
