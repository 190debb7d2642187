package MelroLor;

public class ConstantFolder extends ExpressionRewriter
{
  private boolean strictMode;

  public ConstantFolder(boolean strictMode)
  {
    this.strictMode = strictMode;
  }

  @Override
  protected Expression rewriteExpression(Expression an_expr) throws Exception {
    if ((an_expr instanceof Condition) && !(an_expr instanceof ColumnReference))
    {
      return simplifyBoolean(an_expr);
    }

    return super.rewriteExpression(an_expr);
  }

  @Override
  protected ColumnReference rewriteColumn(ColumnReference ds) throws Exception
  {
    if ((ds instanceof FunctionCall))
    {
      boolean shouldReplace = false;
      FunctionCall fc = (FunctionCall)ds;
      ObjectList oldArgs = fc.getArguments();
      ObjectList newArgs = new ObjectList();

      for (Expression be : (ObjectList<Expression>) oldArgs)
      {
        Expression ne = rewriteExpression(be);
        if (ne != be)
          shouldReplace = true;
        newArgs.add(ne);
      }
      if (shouldReplace)
      {
        if ((ds instanceof ExtendedStatement))
        {
          ExtendedStatement fc2 = (ExtendedStatement)ds;
          return new ExtendedStatement(fc2.getQualifier(), fc2.getName(), newArgs, fc2.getModifiers(), fc2.getPosition(), fc2.getExtension());
        }

        return new FunctionCall(fc.getName(), fc.getAlias(), newArgs, fc.getWindow());
      }
      return ds;
    }
    return super.rewriteColumn(ds);
  }

  @Override
  protected Condition rewriteCondition(Condition an_expr)
    throws Exception
  {
    if (an_expr == null) return null;
    Expression simplifiedExpr = simplifyBoolean(an_expr);

    if ((simplifiedExpr instanceof Condition))
    {
      return (Condition)simplifiedExpr;
    }
    // a condition that is always true needs no filter
    if (simplifiedExpr == Element.trueLiteral())
    {
      return null;
    }

    return CallExpression.NEVER_TRUE;
  }

  private Expression simplifyBoolean(Expression an_expr) throws Exception
  {
    if (ExpressionEvaluator.isConstant(an_expr, this.strictMode))
    {
      EvalResult simplified = ExpressionEvaluator.evaluate(an_expr, this.strictMode);

      if (simplified == EvalResult.nullResult())
      {
        return Element.nullLiteral();
      }
      if (simplified.asBoolean(false))
      {
        return Element.trueLiteral();
      }

      return Element.falseLiteral();
    }

    if ((an_expr instanceof BinaryExpression))
    {
      BinaryExpression be = (BinaryExpression)an_expr;
      Expression left = be.getLeft();
      Expression right = be.getRight();
      Expression newleft = simplifyBoolean(left);
      Expression newright = simplifyBoolean(right);

      if (LogicalOperator.And == be.getOperator())
      {
        // a constant true operand of AND can be dropped
        if ((ExpressionEvaluator.isConstant(newleft, this.strictMode)) && (!ExpressionEvaluator.isConstant(newright, this.strictMode)))
        {
          if (isConstantTrue(newleft, this.strictMode))
          {
            return newright;
          }
        }
        else if ((!ExpressionEvaluator.isConstant(newleft, this.strictMode)) && (ExpressionEvaluator.isConstant(newright, this.strictMode)))
        {
          if (isConstantTrue(newright, this.strictMode))
          {
            return newleft;
          }
        }
        else if ((left != newleft) || (right != newright))
        {
          return new BinaryExpression(newleft, LogicalOperator.And, newright);
        }
      }
      else if (LogicalOperator.Or == be.getOperator())
      {
        // a constant false operand of OR can be dropped
        if ((ExpressionEvaluator.isConstant(newleft, this.strictMode)) && (!ExpressionEvaluator.isConstant(newright, this.strictMode)))
        {
          if (isConstantFalse(newleft, this.strictMode))
          {
            return newright;
          }
        }
        else if ((!ExpressionEvaluator.isConstant(newleft, this.strictMode)) && (ExpressionEvaluator.isConstant(newright, this.strictMode)))
        {
          if (isConstantFalse(newright, this.strictMode))
          {
            return newleft;
          }
        }
        else if ((left != newleft) || (right != newright))
        {
          return new BinaryExpression(newleft, LogicalOperator.Or, newright);
        }
      }
    }
    else if ((an_expr instanceof CallExpression))
    {
      CallExpression be = (CallExpression)an_expr;
      Expression left = be.getLeft();
      Expression right = be.getRight();
      Expression newleft = rewriteExpression(left);
      Expression newright = rewriteExpression(right);

      if ((left != newleft) || (right != newright))
      {
        return new CallExpression(newleft, be.getOperator(),
          newright, be.getEscape());
      }
    }
    else if ((an_expr instanceof UnaryExpression))
    {
      UnaryExpression nf = (UnaryExpression)an_expr;
      Expression left = nf.getOperand();
      Expression newleft = rewriteExpression(left);
      if (left != newleft)
      {
        return new UnaryExpression(newleft);
      }
    }

    return an_expr;
  }

  private static boolean isConstantFalse(Expression arg, boolean strictMode)
  {
    boolean f = false;

    EvalResult r = null;
    try {
      r = ExpressionEvaluator.evaluate(arg, strictMode);
      if ((r != null) && (ValueType.BOOLEAN == r.getType())) {
        f = false == r.asBoolean(true);
      }
    }
    catch (Exception e) {
    }
    return f;
  }

  private static boolean isConstantTrue(Expression arg, boolean strictMode)
  {
    boolean t = false;

    EvalResult r = null;
    try {
      r = ExpressionEvaluator.evaluate(arg, strictMode);
      if ((r != null) && (ValueType.BOOLEAN == r.getType())) {
        t = true == r.asBoolean(false);
      }
    }
    catch (Exception e) {
    }
    return t;
  }
}
