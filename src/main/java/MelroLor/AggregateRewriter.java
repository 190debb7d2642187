package MelroLor;

import java.util.List;

class AggregateRewriter extends BaseRewriter {
  public AggregateRewriter(BaseRewriter parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(SqlStatement stmt, Context context, Options options) throws Exception {
    // Statements that are not BlockMarker are left as they are. A BlockMarker that is not a
    // ConditionalBlock must be a QueryRequest, or the cast below throws.
    if (!(stmt instanceof BlockMarker))
      return;

    if (stmt instanceof ConditionalBlock) {
      visit(((ConditionalBlock)stmt).getThenBlock(), context, options);
      visit(((ConditionalBlock)stmt).getElseBlock(), context, options);
      return;
    }
    QueryRequest request = (QueryRequest)stmt;

    // visit all sub statements
    StatementVisitor sv = new StatementVisitor(this, errors, context, options);
    // Nested statements are rewritten first, so this query's own columns are handled after its
    // subqueries.
    sv.accept(request);

    // optimize a few of the aggregates
    if (!SapUtils.isSimpleQuery(request) && !StringUtils.equalsIgnoreCase("NO_TABLE_QUERY_TABLE", request.getMainTableName())) {
      ObjectList<ColumnReference> columns = request.getColumns();
      for (int i = 0; i < columns.size(); i++) {
        ColumnReference column = columns.get(i);
        if (!(column instanceof FunctionCall))
          continue;

        FunctionCall call = (FunctionCall)column;
        String name = call.getName();
        boolean done = false;
        if (StringUtils.equalsIgnoreCase("SUM", StringUtils.normalize(name))) {
          // SUM is marked done so the generic aggregate collapse below leaves it alone.
          done = true;
        }

        ObjectList<Expression> arguments = call.getArguments();
        if (StringUtils.equalsIgnoreCase("COUNT", StringUtils.normalize(name)) ||
            StringUtils.equalsIgnoreCase("COUNT_BIG", StringUtils.normalize(name))) {
          // COUNT and COUNT_BIG are expected to carry at least one argument.
          Expression arg = arguments.get(0);
          if (arg instanceof FunctionCall) {
            FunctionCall fc = (FunctionCall)arg;
            if (StringUtils.equalsIgnoreCase("DISTINCT", fc.getName()) &&
                fc.getArguments().get(0) instanceof Element) {
              // COUNT(DISTINCT element) becomes the constant 1 under the call's alias.
              EvalResult eval = new EvalResult(ValueType.NUMBER, "1");
              columns.set(i, new AliasedExpression(call.getAlias(), new Element(eval)));
              continue;
            }
          }
          done = true;
        }

        // Any other aggregate over a plain element collapses to that element under the call's
        // alias, e.g. MAX(x) AS m becomes x AS m.
        if (!done && MdxBuilder.isAggregateName(name) && arguments.size() > 0) {
          Expression arg = arguments.get(0);
          if (arg instanceof Element) {
            columns.set(i, new AliasedExpression(call.getAlias(), (Element)arg));
          }
        }
      }
    } else {
      // For a simple query or the placeholder table, the table, metadata, having, columns and
      // order by are all cleared.
      request.setTable(null);
      request.setMetadataList(new ObjectList<Formatter>());
      request.setHaving(null);
      request.setColumns(new ObjectList<Expression>(), false);
      request.setOrderBy(new ObjectList<ResultColumn>());
    }
  }
}
