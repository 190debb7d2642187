package MelroLor;

import java.util.List;

final class StatementResolver extends BaseRewriter
{
  private final MemberResolver memberResolver = new MemberResolver();

  public StatementResolver(BaseRewriter context, List<Exception> warnings)
  {
    super(context, warnings);
  }

  @Override
  public void visit(SqlStatement stmt, Context ctx, Options options)
    throws Exception
  {
    if (!(stmt instanceof BlockMarker)) return;

    if ((stmt instanceof ConditionalBlock)) {
      visit(((ConditionalBlock)stmt).getThenBlock(), ctx, options);
      visit(((ConditionalBlock)stmt).getElseBlock(), ctx, options);
      return;
    }
    ObjectList oldSelects = stmt.getColumns();

    for (int i = 0; i < oldSelects.size(); i++)
    {
      ColumnReference oldSelect = stmt.getColumns().get(i);
      ColumnReference newSelect = (ColumnReference)NodeRewriter.rewrite(oldSelect, null, this.memberResolver);

      if (oldSelect != newSelect)
      {
        oldSelects.set(i, newSelect);
      }
    }

    stmt.setColumns(oldSelects);
  }
}
