package MelroLor;

/*
 * How a database writes identifiers: in standard double quotes, a double
 * quote inside the name doubled.
 */
public class SqlDialect {

	public String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
