package MelroLor;

/*
 * Both conditions.
 */
public class AndFilter extends Filter {
	private final Filter left, right;

	public AndFilter(Filter left, Filter right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public boolean matches(String caption) {
		return left.matches(caption) && right.matches(caption);
	}
}
