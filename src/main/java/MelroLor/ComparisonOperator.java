package MelroLor;

/*
 * Operator of a comparison. FALSE is a comparison that is never true;
 * CUSTOM and CONTAINS are source-specific text matches.
 */
public enum ComparisonOperator {
	EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
	IN("IN"), NOT_IN("NOT IN"), IS("IS"), IS_NOT("IS NOT"), LIKE("LIKE"), FALSE("FALSE"),
	CUSTOM("CUSTOM"), CONTAINS("CONTAINS");

	private final String symbol;

	ComparisonOperator(String symbol) {
		this.symbol = symbol;
	}

	/** The operator as SQL text. */
	public String getSymbol() {
		return symbol;
	}
}
