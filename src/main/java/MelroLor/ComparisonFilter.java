package MelroLor;

/*
 * caption OP value, for = <> < <= > >=.
 */
public class ComparisonFilter extends Filter {
	private final ComparisonOperator operator;
	private final String value;

	public ComparisonFilter(ComparisonOperator operator, String value) {
		this.operator = operator;
		this.value = value;
	}

	@Override
	public boolean matches(String caption) {
		if (caption == null || value == null)
			return false;
		int c = compare(caption, value);
		switch (operator) {
		case EQUAL:
			return c == 0;
		case NOT_EQUAL:
			return c != 0;
		case SMALLER:
			return c < 0;
		case SMALLER_EQUAL:
			return c <= 0;
		case BIGGER:
			return c > 0;
		case BIGGER_EQUAL:
			return c >= 0;
		default:
			return false;
		}
	}
}
