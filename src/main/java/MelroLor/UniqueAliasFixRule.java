/*
 * A join rule that, for query statements, renames select-list aliases repeated on the same table
 * by appending a count, so each becomes distinct. Errors, including a failed cast to
 * NestedStatement, are added to the error list.
 */
package MelroLor;

import java.util.List;

final class UniqueAliasFixRule extends JoinVisitor
{
  public UniqueAliasFixRule(Context context, List<Exception> errorList)
  {
    super(JoinMode.FixUniqueAlias, context, errorList);
  }

  @Override
  public void apply(SqlStatement statement, Options options)
  {
    try {
      fixAliases((NestedStatement)statement);
    } catch (Exception e) {
      this.errors.add(e);
    }
  }

  @Override
  protected boolean accepts(SqlStatement statement)
  {
    return isInnerJoinable(statement);
  }

  /**
   * Only QueryRequest statements change; any other NestedStatement comes back as given.
   */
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

      renameDuplicateAliases(columns, query.getTable());
      query.setColumns(columns);
    }
    return statement;
  }

  /**
   * Walks the list from last to first. Eligible columns are non-wildcard AttributeRefs,
   * FunctionCalls and QuerySources. For each one, j counts other columns whose alias matches
   * ignoring case and whose table matches by name, where a missing table stands for the
   * formatter's name and two missing tables always match; a null alias leaves j at zero.
   */
  private static void renameDuplicateAliases(ObjectList<ColumnReference> columns, Formatter formatter)
    throws Exception
  {
    if (columns == null) {
      return;
    }

    int i = columns.size() - 1;
    while (i >= 0) {
      ColumnReference column = columns.get(i);

      if (((column instanceof AttributeRef)) && (!(column instanceof WildcardMember)) || ((column instanceof FunctionCall)) || ((column instanceof QuerySource)))
      {
        String alias = column.getAlias();

        int j = 0;
        if (alias != null)
        {
          for (int k = 0; k < columns.size(); k++) {
            ColumnReference other = columns.get(k);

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
        // Example: three columns aliased x on one table. At i=2, j=2 gives x2; at i=1 only column
        // 0 still reads x, so x1; at i=0 nothing matches. Result: x, x1, x2.
        if (j > 0) {
          alias = new StringBuilder().append(alias).append(j).toString();
          if ((column instanceof AttributeRef))
            column = new AttributeRef(column.getTable(), column.getName(), alias);
          else if ((column instanceof QualifiedColumn))
            column = new QualifiedColumn(column.getName(), alias, ((QualifiedColumn)column).getTableName(), true, ((QualifiedColumn)column).getSchemaName(), ((QualifiedColumn)column).getCatalogName());
          else if ((column instanceof FunctionCall)) {
            column = new FunctionCall(column.getName(), alias, ((FunctionCall)column).getArguments(), ((FunctionCall)column).getWindow());
          } else if ((column instanceof QuerySource)) {
            QuerySource source = (QuerySource)column;
            column = new QuerySource(source.getName(), alias, source.getQuery(), source.getColumnAliases(), source.isLateral());
          }

          // The rebuilt column replaces the old one in place, so columns checked later compare
          // against its new alias.
          columns.set(i, column);
          // check the new alias again before moving on
          continue;
        }
      }
      i--;
    }
  }
}
