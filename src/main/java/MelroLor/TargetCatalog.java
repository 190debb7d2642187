package MelroLor;

/*
 * A name a data source hands out for a catalog.
 */
public class TargetCatalog {

	private final String name;

	public TargetCatalog(String name) {
		this.name = name;
	}
}
