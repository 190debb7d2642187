/*
 * Decision handler whose decide returns YES for every context, whose record does nothing, and
 * whose clone returns the same instance.
 */
package MelroLor;

final class AlwaysAcceptHandler extends DecisionHandler
{
  public AlwaysAcceptHandler(String description)
  {
    super(description);
  }
  @Override
  public void record(DecisionContext context, Decision kind)
  {
  }
  @Override
  public Decision decide(DecisionContext context)
  {
    return Decision.YES;
  }
  @Override
  public Object clone()
  {
    return this;
  }
}
