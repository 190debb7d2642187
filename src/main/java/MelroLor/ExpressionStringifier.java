package MelroLor;

/*
 * The SQL text of an expression, the same for equal expressions (the model's
 * toString), so that expressions can be compared as text.
 */
public class ExpressionStringifier {
	private static final ExpressionStringifier instance = new ExpressionStringifier();

	public static ExpressionStringifier getInstance() throws Exception {
		return instance;
	}

	public String stringify(Expression expression) throws Exception {
		return String.valueOf(expression);
	}
}
