package MelroLor;

import java.util.List;

final class UniqueAliasFixRule extends JoinVisitor
{
  public UniqueAliasFixRule(Context context, List<Exception> errorList)
  {
    super(RuleKind.FixUniqueAlias, context, errorList);
  }

  @Override
  public void apply(Statement2 statement, Options options)
  {
    try {
      fixAliases((NestedStatement)statement);
    } catch (Exception e) {
      this.errors.add(e);
    }
  }

  @Override
  protected boolean accepts(Statement2 statement)
  {
    return isInnerJoinable(statement);
  }

  private static NestedStatement fixAliases(NestedStatement statement)
    throws Exception
  {
    if ((statement instanceof QueryRequest)) {
      QueryRequest query = (QueryRequest)statement;
      ObjectList columns = query.getColumns();

      query.getFrom();
      query.getJoins();
      query.getWhere();
      query.getGroupBy();
      query.getHaving();
      query.getOrderBy();
      query.getLimit();
      query.getOffset();
      query.isDistinct();

      renameDuplicateAliases(columns, query.getFormatter());
      query.setColumns(columns);
    }
    return statement;
  }

  private static void renameDuplicateAliases(ObjectList<DataSource> columns, Formatter formatter)
    throws Exception
  {
    if (columns == null) {
      return;
    }

    int i = columns.size() - 1;
    while (i >= 0) {
      DataSource column = columns.get(i);

      if (((column instanceof AttributeRef)) && (!(column instanceof WildcardMember)) || ((column instanceof FunctionCall)) || ((column instanceof QuerySource)))
      {
        String alias = column.getAlias();

        int j = 0;
        if (alias != null)
        {
          for (int k = 0; k < columns.size(); k++) {
            DataSource other = columns.get(k);

            if ((k != i) && (other.getAlias() != null))
            {
              int m = 0;

              if (alias.equalsIgnoreCase(other.getAlias())) {
                if ((other.getTable() != null) && (column.getTable() != null))
                {
                  if (other.getTable().getName().equalsIgnoreCase(column.getTable().getName()))
                    m = 1;
                }
                else if (other.getTable() != null)
                {
                  if (other.getTable().getName().equalsIgnoreCase(formatter.getName()))
                    m = 1;
                }
                else if (column.getTable() != null)
                {
                  if (column.getTable().getName().equalsIgnoreCase(formatter.getName()))
                    m = 1;
                }
                else
                {
                  m = 1;
                }
              }
              if (m != 0)
                j++;
            }
          }
        }
        if (j > 0) {
          alias = new StringBuilder().append(alias).append(j).toString();
          if ((column instanceof AttributeRef))
            column = new AttributeRef(column.getTable(), column.getExpression(), alias, column.getOptions());
          else if ((column instanceof ColumnSource))
            column = new ColumnSource(column.getExpression(), alias, ((ColumnSource)column).getTableName(), true, ((ColumnSource)column).getSchemaName(), ((ColumnSource)column).getCatalogName());
          else if ((column instanceof FunctionCall)) {
            column = new FunctionCall(column.getExpression(), alias, ((FunctionCall)column).getArguments(), ((FunctionCall)column).getOverClause());
          } else if ((column instanceof QuerySource)) {
            QuerySource source = (QuerySource)column;
            column = new QuerySource(source.getExpression(), alias, source.getQuery(), source.getColumnAliases(), source.isLateral());
          }

          columns.set(i, column);
          // check the new alias again before moving on
          continue;
        }
      }
      i--;
    }
  }
}
