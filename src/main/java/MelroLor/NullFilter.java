package MelroLor;

/*
 * caption IS NULL, or IS NOT NULL.
 */
public class NullFilter extends Filter {
	private final boolean isNull;

	public NullFilter(boolean isNull) {
		this.isNull = isNull;
	}

	@Override
	public boolean matches(String caption) {
		return StringUtils.isEmpty(caption) == isNull;
	}
}
