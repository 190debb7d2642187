/*
 * Runs the full outer join as a JoinVisitor: apply hands the statement to a new
 * FullOuterJoinExecutor that shares the errors list, and accepts defers to isInnerJoinable.
 */
package MelroLor;

import java.util.List;

public final class FullOuterJoinNode extends JoinVisitor {

	public FullOuterJoinNode(Context ctx, List<Exception> warningsAndErrors) {
		super(JoinMode.FullOuterJoin, ctx, warningsAndErrors);
	}

	@Override
	public void apply(SqlStatement stmt, Options opts) {
		new FullOuterJoinExecutor(null, errors).execute(stmt, context, opts);
	}

	@Override
	protected boolean accepts(SqlStatement statement) {
		return isInnerJoinable(statement);
	}
}
