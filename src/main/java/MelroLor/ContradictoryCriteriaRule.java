/*
 * A join rule that accepts only inner-joinable statements; apply runs a CriteriaAnalyzer over the
 * statement wrapped in a RequestHolder and adds any exception to the error list rather than
 * throwing.
 */
package MelroLor;

import java.util.List;

public final class ContradictoryCriteriaRule extends JoinVisitor
{
  public ContradictoryCriteriaRule(Context context, List<Exception> errorList)
  {
    super(JoinMode.ContradictoryCriteria, context, errorList);
  }

  @Override
  protected boolean accepts(SqlStatement statement)
  {
    return isInnerJoinable(statement);
  }

  @Override
  public void apply(SqlStatement statement, Options options)
  {
    try
    {
      CriteriaAnalyzer analyzer = new CriteriaAnalyzer();
      analyzer.analyze(new RequestHolder(statement));
    }
    catch (Exception e) {
      this.errors.add(e);
    }
  }
}
