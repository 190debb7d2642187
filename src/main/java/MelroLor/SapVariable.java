package MelroLor;

/*
 * A condition of the WHERE on one level: which member captions of the level it keeps.
 */
public class SapVariable {
	final String levelUniqueName;
	Filter filter;

	public SapVariable(String levelUniqueName) {
		this.levelUniqueName = levelUniqueName;
	}

	public boolean matches(String caption) {
		return filter == null || filter.matches(caption);
	}
}
