package MelroLor;

/*
 * The context functions are evaluated in.
 */
public class EvalContext {

	private final boolean caseSensitive;

	public EvalContext(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/** True when text comparisons respect case. */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}
}
