/*
 * Script function that builds a date from three string parameters, in the order year, month and
 * day, and returns DateValue's formatted text. Each part is parsed in turn, and any failure
 * becomes a function error that names the part that failed.
 */
package MelroLor;

import java.time.temporal.ChronoField;

public class DateFunction extends ValuesFunctionBase implements ScriptFunction {

	@Override
	public String evaluate(String[] parameters) throws OlapException {

		if (parameters.length != 3) {
			throw FunctionErrors.create(StringUtils.getName(this), "You must set three parameters.", new Object[0]);
		}

		int year = 0;
		int month = 0;
		int day = 0;
		DateValue d = null;

		try {
			year = Integer.parseInt(parameters[0]);
		} catch (Exception e) {
			throw FunctionErrors.create(StringUtils.getName(this), "Year is not a valid value.", new Object[0]);
		}

		try {
			month = Integer.parseInt(parameters[1]);
			// ChronoField limits the month to 1 through 12, so 13 throws here and is reported as a
			// month error.
			ChronoField.MONTH_OF_YEAR.checkValidValue(month);
		} catch (Exception e) {
			throw FunctionErrors.create(StringUtils.getName(this), "Month is not a valid value.", new Object[0]);
		}

		// Any exception from parsing the day or from building the DateValue is reported as a day
		// error.
		try {
			day = Integer.parseInt(parameters[2]);
			d = new DateValue(year, month, day);
		} catch (Exception e) {
			throw FunctionErrors.create(StringUtils.getName(this), "Day is not a valid value.", new Object[0]);
		}

		return d.format();
	}

}
