package MelroLor;

/*
 * A table or view of a data source (a cube of the OLAP layer).
 */
public class CubeInfo {

	private final String catalog;
	private final String schema;
	private final String cubeName;
	private final String type;

	public CubeInfo(String catalog, String schema, String cubeName, String type) {
		this.catalog = catalog;
		this.schema = schema;
		this.cubeName = cubeName;
		this.type = type;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getCubeName() {
		return cubeName;
	}

	/** TABLE or VIEW. */
	public String getType() {
		return type;
	}
}
