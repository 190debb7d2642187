/*
 * Implements SIN, returning the sine of its one argument, or null when that argument is null.
 */
package MelroLor;

public class SinFunction extends BuiltinFunction
{
  public SinFunction()
  {
    super("SIN", 8, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    checkArgs(args);

    if (isNull(args[0]))
    {
      return null;
    }

    // Math.sin treats the value as radians.
    return Math.sin(NumberConverter.toDouble(args[0], 0.0D));
  }
}
