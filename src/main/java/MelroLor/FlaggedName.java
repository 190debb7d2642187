package MelroLor;

/*
 * A catalog name with the quoting rules it is written with.
 */
public class FlaggedName extends lbc {

	private final eqb syntax;

	public FlaggedName(String name, eqb syntax) {
		super(name);
		this.syntax = syntax;
	}
}
