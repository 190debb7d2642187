package MelroLor;

/*
 * A result column: its place, java.sql.Types type, display width, precision and scale,
 * its name and where it comes from.
 */
public class ColumnInfo {
	public int ordinal;
	public int type;
	public int width;
	public int precision;
	public int scale;
	public String name;
	public String catalog;
	public String schema;
	public String table;
	public String alias;

	// The name a client shows: the alias if there is one, else the name.
	public String getLabel() {
		return StringUtils.isEmpty(alias) ? name : alias;
	}
}
