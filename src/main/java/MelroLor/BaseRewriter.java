package MelroLor;

import java.util.List;

/*
 * Base of the statement rewrite passes: visit rewrites one statement; errors
 * that do not stop the pass go to errors.
 */
public abstract class BaseRewriter {

	protected final List<Exception> errors;

	protected BaseRewriter(BaseRewriter parent, List<Exception> errors) {
		this.errors = errors;
	}

	public abstract void visit(SqlStatement statement, Context context, Options options) throws Exception;
}
