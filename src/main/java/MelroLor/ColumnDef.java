package MelroLor;

/*
 * A column declaration of a DDL statement: name, type, and the size written
 * after the type.
 */
public class ColumnDef {

	public String name;
	public String typeName;
	/** Length or precision; null = none. */
	public String precision;
	/** Scale; null = none. */
	public String scale;
}
