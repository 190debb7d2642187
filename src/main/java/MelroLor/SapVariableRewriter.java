package MelroLor;

import java.util.ArrayList;
import java.util.List;

final class SapVariableRewriter extends BaseRewriter {
  /**
   * Matches ORDER BY expressions against the select columns. An AttributeRef can match by column
   * name, and any expression can match by its stringified form against function-call columns.
   */
  class VariableMatcher implements ExpressionMatcher {
    private ObjectList<ColumnReference> columns;
    private ArrayList<String> columnNames;
    private ExpressionStringifier stringifier;

    /**
     * If no stringifier is available, it stays null, and then matches and replace always report no
     * match.
     */
    public VariableMatcher() {
      try {
        this.stringifier = ExpressionStringifier.getInstance();
      } catch (Exception e) {}
    }

    /**
     * columnNames stays index-aligned with columns. A null entry marks a column that is not a
     * function call or that failed to stringify.
     */
    public void load(ObjectList<ColumnReference> columns) {
      this.columns = columns;
      this.columnNames = new ArrayList<String>();
      for (ColumnReference column : columns) {
        boolean found = false;
        try {
          if (stringifier != null && column instanceof FunctionCall) {
            columnNames.add(stringifier.stringify(column));
            found = true;
          }
        } catch (Exception e) {}
        if (!found)
          columnNames.add(null);
      }
    }

    @Override
    public boolean matches(Expression left, Expression right) {
      if (stringifier == null || !(left instanceof ColumnReference))
        return false;

      if (left instanceof AttributeRef) {
        AttributeRef ref = (AttributeRef)left;
        for (int i = 0; i < columns.size(); i++) {
          ColumnReference column = columns.get(i);
          // The name comparison ignores case. This match alone does not make replace change the
          // expression.
          if (StringUtils.equalsIgnoreCase(ref.getName(), column.getName()))
            return true;
        }
      }

      String temp;
      try {
        temp = stringifier.stringify(left);
      } catch (Exception e) {
        return false;
      }

      for (int i = 0; i < columns.size(); i++) {
        String name = columnNames.get(i);
        if (!StringUtils.isEmpty(name) && temp.equals(name)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public Expression replace(Expression left, Expression right) {
      if (stringifier == null || !(left instanceof ColumnReference))
        return left;

      String temp;
      try {
        temp = stringifier.stringify(left);
      } catch (Exception e) {
        return left;
      }

      for (int i = 0; i < columns.size(); i++) {
        ColumnReference column = columns.get(i);
        String name = columnNames.get(i);
        if (!StringUtils.isEmpty(name) && temp.equals(name)) {
          // The matched expression is replaced by a reference to the column's alias.
          return new AttributeRef(column.getAlias());
        }
      }
      return left;
    }
  }

  public SapVariableRewriter(BaseRewriter parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(SqlStatement stmt, Context context, Options options) throws Exception {
    if (stmt instanceof ConditionalBlock) {
      visit(((ConditionalBlock)stmt).getThenBlock(), context, options);
      visit(((ConditionalBlock)stmt).getElseBlock(), context, options);
      return;
    }

    // visit all sub statements
    StatementVisitor sv = new StatementVisitor(this, errors, context, options);
    sv.accept(stmt);

    // Every statement that is not conditional is treated as a query here.
    QueryRequest query = (QueryRequest)stmt;
    Formatter metadata = query.getTable();
    if (metadata == null)
      return;

    if (query.isRewritable() && SapUtils.hasVariableColumns(query.getColumns())) {
      ObjectList<ResultColumn> order = query.getOrderBy();
      if (order != null && order.size() > 0) {
        // The list is cloned so the query keeps its original order if an entry fails to match and
        // the method returns early.
        order = (ObjectList<ResultColumn>)order.clone();

        VariableMatcher matcher = new VariableMatcher();
        matcher.load(query.getColumns());

        for (int i = 0; i < order.size(); i++) {
          ResultColumn column = order.get(i);
          Expression expr = column.getExpression();
          if (matcher.matches(expr, null)) {
            Expression temp = matcher.replace(expr, null);
            if (temp != expr)
              order.set(i, new ResultColumn(temp, column.getMapping()));
          } else {
            // A single unmatched ORDER BY entry skips the whole rewrite, including the subquery
            // wrap below.
            return;
          }
        }

        query.setOrderBy(order);
      }

      ObjectList<AttributeRef> measures = new ObjectList<AttributeRef>();
      ObjectList<ColumnReference> columns = new ObjectList<ColumnReference>();
      for (ColumnReference column : query.getColumns()) {
        columns.add(column);
        // Each column becomes a reference by alias, or by name when there is no alias, e.g. SUM(x)
        // AS total becomes total.
        measures.add(new AttributeRef(column.hasAlias() ? column.getAlias() : column.getName()));
      }

      ObjectList<ColumnReference> temp = new ObjectList<ColumnReference>();
      for (ColumnReference measure : measures) {
        temp.add(measure);
      }

      // The original select, from, where, group by and limit move into an inner query with an
      // empty order by. The outer query keeps the rewritten ORDER BY.
      QueryRequest inner = new QueryRequest(
        columns,
        query.getFrom(),
        query.getWhere(),
        new ObjectList<ResultColumn>(),
        query.getGroupBy(),
        query.isDistinct(),
        query.getTable(),
        query.getAxisOrder(),
        query.getHints(),
        null,
        null,
        false,
        query.getLimit()
      );
      metadata = Formatter
        .builder(null, null, query.getTable().getName())
        .withSubquery(inner)
        .build();

      query.setMeasures(measures);
      query.setColumns(temp, query.isDistinct());
      query.setTable(metadata);
      // DISTINCT and WHERE are now carried by the inner query, so they are cleared on the outer
      // one. HAVING is cleared as well.
      query.setDistinct(false);
      query.setWhere(null);
      query.setHaving(null);
    }
    // convert columns to projections
    else if (query.isRewritable() && query.getGroupBy().size() == 0 && !SapUtils.isPlainColumns(query.getColumns())) {
      ObjectList<Expression> projections = new ObjectList<Expression>();
      for (ColumnReference column : query.getColumns()) {
        if (column.isMeasure()) {
          projections.add(new AttributeRef(column.getName()));
        } else {
          projections.add(column);
        }
      }
      // Distinct is cleared first, so setColumns below receives false.
      query.setDistinct(false);
      query.setColumns(projections, query.isDistinct());
    }
  }
}
