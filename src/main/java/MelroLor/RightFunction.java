package MelroLor;

public class RightFunction extends BuiltinFunction
{
  public RightFunction()
  {
    super("RIGHT", 12, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext ctx, Object[] args) throws Exception
  {
    checkArgs(args);
    if ((isNull(args[0])) || (isNull(args[1])))
    {
      return null;
    }

    String str = NumberConverter.asString(args[0], null);

    int len = -1;

    int epos = NumberConverter.toIntValue(args[1], 0);

    if (epos < 0)
    {
      throw FunctionErrors.create("Function", FunctionErrors.translate("You must provide a positive number for the characters to count."), new Object[0]);
    }

    return str.substring(Math.max(0, str.length() - epos), str.length());
  }
}
