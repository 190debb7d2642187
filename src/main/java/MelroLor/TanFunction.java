package MelroLor;

public class TanFunction extends BuiltinFunction {
  public TanFunction() {
    super("TAN", 8, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    checkArgs(args);
    // A NULL argument gives NULL. Otherwise the argument is read as a double, with 0.0 as the
    // fallback.
    if (isNull(args[0]))
      return null;
    return wrap(Math.tan(NumberConverter.toDouble(args[0], 0.0)));
  }
}
