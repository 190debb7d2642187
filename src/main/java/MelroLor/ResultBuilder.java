/*
 * Collects ResultEntry objects from token callbacks: startResult opens a current entry, the add
 * methods fill it, and endResult appends it to the list. Outside a startResult/endResult pair
 * there is no current entry, so the add calls belong only inside one.
 */
package MelroLor;

import java.util.ArrayList;

class ResultBuilder {
	ResultBuilder() {
		results = new java.util.ArrayList<ResultEntry>();
	}

	private ArrayList<ResultEntry> results;
	private ResultEntry currentResult;

	public void startResult(Token id) {
		currentResult = new ResultEntry();
		currentResult.start(id);
	}

	public void endResult(Token id) {
		currentResult.finish(id);
		results.add(currentResult);
		currentResult = null;
	}

	public void addPart(Token id) {
		currentResult.addPart(id);
	}

	public void addSection(Token id) {
		currentResult.addSection(id);
	}

	public void addItem(Token id) {
		currentResult.addItem(id);
	}

	public void addEntry(Token id) {
		currentResult.addEntry(id);
	}

	public void addColumn(int colId, String odType, int apiType, String name,
			String catalogName, String schemaName, String tableName,
			int displaySize, int scale, int precision) {
		// The arguments are copied field by field into a new ColumnInfo attached to the open
		// entry.
		ColumnInfo col = new ColumnInfo();
		col.ordinal = colId;
		col.name = name;
		col.type = apiType;
		col.catalog = catalogName;
		col.schema = schemaName;
		col.table = tableName;
		col.width = displaySize;
		col.precision = precision;
		col.scale = scale;
		currentResult.addColumn(col);
	}

}
