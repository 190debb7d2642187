package MelroLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/*
 * A row of named values: a map of lower-cased column name -> ordinal and a
 * vector of values, so a response parser can hand one ordinal map to every row.
 * Names are found ignoring case; a missing column or a NULL cell reads as null.
 */
public class MetadataRow {
	private HashMap<String, Integer> columns = new HashMap<>();
	private Vector<Object> values = new Vector<>();
	private final HashMap<String, String> names = new HashMap<>();
	private boolean active = true;

	public String getValue(String name) {
		Integer i = columns.get(name.toLowerCase());
		Object value = i == null || i >= values.size() ? null : values.get(i);
		return value == null ? null : value.toString();
	}

	// Sets a column, adding it at the end when new; the name keeps the case it was set with.
	public void put(String name, String value) {
		String key = name.toLowerCase();
		names.put(key, name);
		Integer i = columns.get(key);
		if (i == null) {
			i = columns.size();
			columns.put(key, i);
		}
		if (values.size() <= i)
			values.setSize(i + 1);
		values.set(i, value);
	}

	public HashMap getColumns() {
		return columns;
	}

	public Vector getValues() {
		return values;
	}

	// Takes the columns of another row (a copy, so the giver's map is never grown).
	@SuppressWarnings("unchecked")
	public void setColumns(HashMap map) {
		columns = new HashMap<>(map);
	}

	@SuppressWarnings("unchecked")
	public void setValues(Vector list) {
		values = new Vector<>(list);
	}

	// Starts the row again; with keepValues the values read so far stay.
	public void reset(boolean keepValues) {
		if (!keepValues) {
			columns = new HashMap<>();
			values = new Vector<>();
			names.clear();
		}
	}

	// False while the parser writes schema rows, true for data rows.
	public void setActive(boolean active) {
		this.active = active;
	}

	// True for a data row, false for a schema row.
	public boolean isDataRow() {
		return active;
	}

	// Sets the index-th value of an indexed property (read by Request.getValue(name, index)).
	public void setIndexedProperty(String name, String value, int index) {
		put(indexedName(name, index), value);
	}

	public String getIndexedProperty(String name, int index) {
		return getValue(indexedName(name, index));
	}

	// The column of the index-th value: name, name#1, name#2 ...
	private static String indexedName(String name, int index) {
		return index == 0 ? name : name + "#" + index;
	}

	// The set values in column order, under the names they were set with.
	public Variables toVariables() {
		TreeMap<Integer, String> order = new TreeMap<>();
		for (Map.Entry<String, Integer> e : columns.entrySet())
			order.put(e.getValue(), e.getKey());
		Variables item = new Variables();
		for (String key : order.values()) {
			String value = getValue(key);
			if (value != null)
				item.set(names.getOrDefault(key, key), value);
		}
		return item;
	}

	// The set values by the names they were set with, found ignoring case.
	public Map<String, String> toMap() {
		Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (String key : columns.keySet())
			map.put(names.getOrDefault(key, key), getValue(key));
		return map;
	}

	public static List<Map<String, String>> toMaps(List<MetadataRow> rows) {
		List<Map<String, String>> maps = new ArrayList<>();
		for (MetadataRow row : rows)
			maps.add(row.toMap());
		return maps;
	}

	public String getCatalogName() {
		return getValue("BaseCatalogName");
	}

	public String getSchemaName() {
		return getValue("BaseSchemaName");
	}
}
