package MelroLor;

/*
 * A query result to send to a client: its columns, and its rows, either all at hand
 * (getRowCount, getValue by row) or streamed (next, getValue of row -1, the current one).
 */
interface ResultSource {
	int getColumnCount();

	ColumnInfo getColumn(int index);

	String getDefaultColumnName();

	boolean hasMetadata();

	ResultMetadata getMetadata();

	boolean isStreaming();

	boolean next() throws OlapException;

	int getRowCount();

	Object getValue(int row, int column) throws OlapException;

	void close();
}
