package MelroLor;

/*
 * Runs SQL requests on a data source and writes names and statements in its
 * SQL.
 */
public interface QueryEngine {

	ResultSetHandle execute(ExecutionRequest request) throws Exception;

	RowReader openReader(ResultSetHandle result, ReadOptions options, int maxRows) throws Exception;

	String quoteTable(Formatter table);

	/** Quotes a column name. */
	String quoteColumn(String column);

	String translateQuery(SqlStatement statement) throws Exception;
}
