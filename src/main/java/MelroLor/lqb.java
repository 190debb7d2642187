package MelroLor;

/*
 * A schema of a data source, in its catalog.
 */
public class lqb {

	private final String catalog;
	private final String name;
	private final String description;

	public lqb(String catalog, String name, String description) {
		this.catalog = catalog;
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}
}
