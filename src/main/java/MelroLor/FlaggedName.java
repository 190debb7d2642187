package MelroLor;

/*
 * A catalog name with the quoting rules it is written with.
 */
public class FlaggedName extends TargetCatalog {

	private final QuotingRules syntax;

	public FlaggedName(String name, QuotingRules syntax) {
		super(name);
		this.syntax = syntax;
	}
}
