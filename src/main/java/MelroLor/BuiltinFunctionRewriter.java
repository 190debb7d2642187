package MelroLor;

import java.util.ArrayList;

final class BuiltinFunctionRewriter extends ExpressionRewriter {

  public BuiltinFunctionRewriter(String database) {
    this.databaseName = database;

    // add function rewriters; the first one that accepts a column rewrites it
    rewriters.add(new FirstFunctionRewriter());
    rewriters.add(new SecondFunctionRewriter());
    rewriters.add(new ThirdFunctionRewriter());
    rewriters.add(new FourthFunctionRewriter());
    rewriters.add(new FifthFunctionRewriter());
    rewriters.add(new SixthFunctionRewriter());
    rewriters.add(new SeventhFunctionRewriter());
    rewriters.add(new EighthFunctionRewriter());
    rewriters.add(new NinthFunctionRewriter());
    rewriters.add(new TenthFunctionRewriter());
    rewriters.add(new EleventhFunctionRewriter());
    rewriters.add(new TwelfthFunctionRewriter());
    rewriters.add(new ThirteenthFunctionRewriter());
    rewriters.add(new FourteenthFunctionRewriter());
    rewriters.add(new FifteenthFunctionRewriter());
    rewriters.add(new SixteenthFunctionRewriter());
    rewriters.add(new SeventeenthFunctionRewriter());
    rewriters.add(new EighteenthFunctionRewriter());
    rewriters.add(new NineteenthFunctionRewriter());
    rewriters.add(new TwentiethFunctionRewriter());
    rewriters.add(new TwentyFirstFunctionRewriter());
  }

  @Override
  protected ColumnReference rewriteColumn(ColumnReference column) throws Exception {
    if (column instanceof FunctionCall && clauseType == ClauseType.COLUMNS) {
      if (StringUtils.equalsIgnoreCase("ROW_NUMBER", column.getName())) {
        FunctionCall call = (FunctionCall)column;
        if (call.getWindow() == null)
          return column;

        WindowSpec spec = call.getWindow();
        if ((spec.getPartitions() == null || spec.getPartitions().size() == 0) &&
                spec.getFrame() == null) {

          if (spec.getOrderColumns() != null &&  currentStatement instanceof QueryRequest) {
            ObjectList<ResultColumn> order = ((QueryRequest)currentStatement).getOrderBy();
            order.addAll(spec.getOrderColumns());
            ((QueryRequest)currentStatement).setOrderBy(order);
          }

          if (call.hasAlias()) {
            return new FunctionCall(
                    "_ROW_NUMBER_",
                    call.getAlias(),
                    new ObjectList<Expression>(),
                    null);
          } else {
            return new FunctionCall(
                    "_ROW_NUMBER_",
                    "ROW_NUMBER",
                    new ObjectList<Expression>(),
                    null);
          }

        } // end if
      } // end if
    } // end if

    if (column instanceof FunctionCall && (clauseType == ClauseType.CRITERIA || clauseType == ClauseType.COLUMNS)) {
      FunctionCall fc = (FunctionCall)column;
      if (StringUtils.equalsIgnoreCase("DATABASE", fc.getName()) ||
          StringUtils.equalsIgnoreCase("SCHEMA", fc.getName()) ||
          StringUtils.equalsIgnoreCase("MYSQL_SYSTEM_VARIABLE", fc.getName())) {
        fc = (FunctionCall)fc.clone();
        fc.getArguments().add(new Element(ValueType.STRING, databaseName));
        return fc;
      }
    }

    for (FunctionRewriter rewriter : rewriters) {
      if (rewriter.accepts(column)) {
        column = (ColumnReference)rewriter.rewrite(column);
        break;
      }
    }

    return super.rewriteColumn(column);
  }

  @Override
  protected Expression rewriteExpression(Expression root) throws Exception {
    if (root instanceof FunctionCall) {
      FunctionCall fc = (FunctionCall)root;
      for (int i = 0; i < fc.getArguments().size(); i++) {
        Expression expr = rewriteExpression(fc.getArguments().get(i));
        fc.getArguments().set(i, expr);
      }
    }
    return super.rewriteExpression(root);
  }

  private final String databaseName;
  private final ArrayList<FunctionRewriter> rewriters = new ArrayList<FunctionRewriter>();
}
