/*
 * Runs the predict-true join as a JoinVisitor: apply hands the statement to a new
 * PredictTrueExecutor that shares the errors list, and accepts defers to isInnerJoinable.
 */
package MelroLor;

import java.util.List;

final class PredictTrueNode extends JoinVisitor {
  public PredictTrueNode(Context ctx, List<Exception> warningsAndErrors) {
      super(JoinMode.PredictTrue, ctx, warningsAndErrors);
  }

  @Override
  public void apply(SqlStatement stmt, Options opts) {
    new PredictTrueExecutor(null, errors).execute(stmt, context, opts);
  }

  @Override
  protected boolean accepts(SqlStatement statement) {
    return this.isInnerJoinable(statement);
  }
}
