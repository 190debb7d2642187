package MelroLor;

/*
 * Base of the SQL functions: the name and the number of arguments taken (the
 * java.sql.Types code of the result handed in is not kept: nothing reads it).
 */
public abstract class BuiltinFunction {

	private final String name;
	private final int minArgs;
	private final int maxArgs;

	protected BuiltinFunction(String name, int sqlType, int minArgs, int maxArgs) {
		this.name = name;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;

	/** Fails unless the number of arguments is one the function takes. */
	protected void checkArgs(Object[] args) throws OlapException {
		int count = args == null ? 0 : args.length;
		if (count < minArgs || count > maxArgs) {
			throw FunctionErrors.create(name, "The function takes {0} to {1} arguments, not {2}.",
					new Object[] { minArgs, maxArgs, count });
		}
	}

	/** Checks the arity; false when nullCheck is set and an argument is NULL. */
	protected boolean checkArgs(Object[] args, boolean nullCheck) throws OlapException {
		checkArgs(args);
		for (int i = 0; nullCheck && args != null && i < args.length; i++) {
			if (isNull(args[i])) {
				return false;
			}
		}
		return true;
	}

	protected boolean isNull(Object value) {
		return value == null;
	}

	protected Object wrap(double value) {
		return Double.valueOf(value);
	}
}
