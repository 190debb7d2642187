/*
 * Implements MAKEDATE, which builds a date from a year and a day number within that year,
 * returning null for null, unparsable or out-of-range input.
 */
package MelroLor;

public class MakeDateFunction extends BuiltinFunction
{
  public MakeDateFunction()
  {
    super("MAKEDATE", 91, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    checkArgs(args);

    if ((isNull(args[0])) || (isNull(args[1])))
    {
      return null;
    }

    // Unparsable text falls back to -1, which the range check below rejects.
    int year = StringUtils.toInt(new StringBuilder().append(args[0]).append("").toString(), -1);
    int dayOfYear = StringUtils.toInt(new StringBuilder().append(args[1]).append("").toString(), -1);

    if ((dayOfYear < 1) || (year < 0) || (year > 9999))
    {
      return null;
    }

    // two-digit years: 0-69 become 20xx, 70-99 become 19xx
    if (year < 70)
      year += 2000;
    if ((year >= 70) && (year <= 99))
      year += 1900;

    DateValue maxDate = new DateValue(9999, 12, 31);
    DateValue result = new DateValue(year, 1, 1);

    if (dayOfYear - 1 > maxDate.daysBetween(result, 0))
    {
      return null;
    }

    // Day 1 is an offset of zero, so it yields 1 January itself.
    result.addDays(dayOfYear - 1);
    return result;
  }
}
