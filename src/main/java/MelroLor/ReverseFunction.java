/*
 * Implements REVERSE: a null argument yields null; anything else is converted to a string and
 * returned reversed.
 */
package MelroLor;

public class ReverseFunction extends BuiltinFunction {
	public ReverseFunction() {
		super("REVERSE", 12, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext ec, Object[] args) throws Exception {
		checkArgs(args);
		if (isNull(args[0]))
			return null;
		return new StringBuffer(NumberConverter.asString(args[0], null)).reverse().toString();
	}
	
}
