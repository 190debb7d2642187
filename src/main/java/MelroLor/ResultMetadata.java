package MelroLor;

/* The client-side description of a result's columns. */
class ResultMetadata {
	private final ColumnInfo[] columns;

	ResultMetadata(ColumnInfo[] columns) {
		this.columns = columns;
	}

	ColumnInfo[] getColumns() {
		return columns;
	}
}
