package MelroLor;

/*
 * Either condition.
 */
public class OrFilter extends Filter {
	private final Filter left, right;

	public OrFilter(Filter left, Filter right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public boolean matches(String caption) {
		return left.matches(caption) || right.matches(caption);
	}
}
