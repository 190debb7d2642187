package MelroLor;

/*
 * Changes a column of a table when the data to load does not fit it.
 */
public interface ColumnAlterer {

	void alter(Formatter table, ColumnMetadata oldColumn, ColumnMetadata newColumn) throws Exception;
}
