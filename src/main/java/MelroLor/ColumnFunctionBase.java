package MelroLor;

/*
 * A script function over one column of a row.
 */
public abstract class ColumnFunctionBase {

	public abstract String evaluateColumn(String column, String[] row) throws OlapException;
}
