package MelroLor;

import java.util.List;

final class StatementResolver extends ResolverBase
{
  private final MemberResolver memberResolver = new MemberResolver();

  public StatementResolver(ResolverBase context, List<Exception> warnings)
  {
    super(context, warnings);
  }

  @Override
  public void resolve(Statement2 stmt, Context ctx, Options options)
    throws Exception
  {
    if (!(stmt instanceof BlockMarker)) return;

    if ((stmt instanceof ConditionalBlock)) {
      resolve(((ConditionalBlock)stmt).getThenBranch(), ctx, options);
      resolve(((ConditionalBlock)stmt).getElseBranch(), ctx, options);
      return;
    }
    ObjectList oldSelects = stmt.getSelects();

    for (int i = 0; i < oldSelects.size(); i++)
    {
      DataSource oldSelect = (DataSource)stmt.getSelects().get(i);
      DataSource newSelect = (DataSource)NodeRewriter.rewrite(oldSelect, null, this.memberResolver);

      if (oldSelect != newSelect)
      {
        oldSelects.set(i, newSelect);
      }
    }

    stmt.setSelects(oldSelects);
  }
}
