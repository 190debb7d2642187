package MelroLor;

public class DateFunction extends ValuesFunctionBase implements ScriptFunction {

	@Override
	public String evaluate(String[] parameters) throws OlapException {

		if (parameters.length != 3) {
			throw FunctionErrors.create(StringUtils.getName(this), "You must set three parameters.", new Object[0]);
		}

		int year = 0;
		int month = 0;
		int day = 0;

		try {
			year = Integer.parseInt(parameters[0]);
		} catch (Exception e) {
			throw FunctionErrors.create(StringUtils.getName(this), "Year is not a valid value.", new Object[0]);
		}

		try {
			month = Integer.parseInt(parameters[1]);
		} catch (Exception e) {
			throw FunctionErrors.create(StringUtils.getName(this), "Month is not a valid value.", new Object[0]);
		}

		try {
			day = Integer.parseInt(parameters[2]);
		} catch (Exception e) {
			throw FunctionErrors.create(StringUtils.getName(this), "Day is not a valid value.", new Object[0]);
		}

		DateValue d = new DateValue(year, month, day);
		return d.format();
	}

}
