package MelroLor;

import java.util.List;

/*
 * Runs the predict-true rule over a query block. What it changes is not known: the
 * statement is left unchanged.
 */
class PredictTrueExecutor {

	PredictTrueExecutor(BaseRewriter parent, List<Exception> errors) {
	}

	void execute(SqlStatement statement, Context context, Options options) {
	}
}
