package MelroLor;

import java.util.List;

/*
 * The columns of one model table, by position and by name (case ignored).
 */
public class DimensionIndex {

	private final List<ColumnMetadata> columns;

	public DimensionIndex(List<ColumnMetadata> columns) {
		this.columns = columns;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public ColumnMetadata getColumn(int index) {
		return columns.get(index);
	}

	/** The column of this name, or null. */
	public ColumnMetadata findColumn(String name) {
		for (ColumnMetadata column : columns) {
			if (StringUtils.equalsIgnoreCase(name, column.getUniqueName())) {
				return column;
			}
		}
		return null;
	}

	/** The column of this name; an error when the table has none. */
	public ColumnMetadata getColumn(String name) throws OlapException {
		ColumnMetadata column = findColumn(name);
		if (column == null) {
			throw ErrorFactory.create("MetadataException", "Column ''{0}'' was not found.", new Object[] { name });
		}
		return column;
	}
}
