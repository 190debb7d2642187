package MelroLor;

/*
 * A name a data source hands out for a catalog.
 */
public class lbc {

	private final String name;

	public lbc(String name) {
		this.name = name;
	}
}
