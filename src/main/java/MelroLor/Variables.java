package MelroLor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/*
 * An item of a script run: named attributes in the order they were first set,
 * each with one or more values (rss:title, _input's CatalogName, other:uniquename).
 * Names are found ignoring case and keep the case they were set with. The item's
 * namespaces map prefixes to URIs.
 */
public class Variables {
	private final LinkedHashMap<String, String> names = new LinkedHashMap<>();
	private final HashMap<String, Vector<String>> values = new HashMap<>();
	private final HashMap<String, String> namespaces = new HashMap<>();

	public static Variables copy(Variables from, boolean withNamespaces) {
		Variables copy = new Variables();
		for (String key : from.names.keySet())
			copy.setValues(from.names.get(key), new Vector<>(from.values.get(key)));
		if (withNamespaces)
			copy.namespaces.putAll(from.namespaces);
		return copy;
	}

	public int getCount(String name) {
		Vector<String> list = values.get(name.toLowerCase());
		return list == null ? 0 : list.size();
	}

	// The first value of the attribute, or null when it is not set.
	public String getValue(String name) {
		Vector<String> list = values.get(name.toLowerCase());
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	// The values of the attribute (null when it is not set), as a copy if asked.
	public Vector<String> getValues(String name, boolean copy) {
		Vector<String> list = values.get(name.toLowerCase());
		return list != null && copy ? new Vector<>(list) : list;
	}

	// Replaces the values of the attribute; null removes it.
	public void setValues(String name, Vector<String> list) {
		if (list == null) {
			remove(name);
			return;
		}
		names.putIfAbsent(name.toLowerCase(), name);
		values.put(name.toLowerCase(), list);
	}

	public void set(String name, String value) {
		Vector<String> list = new Vector<>();
		list.add(value);
		setValues(name, list);
	}

	// Removes the attribute, or every attribute for "*".
	public void remove(String name) {
		if (name.equals("*")) {
			names.clear();
			values.clear();
		} else {
			names.remove(name.toLowerCase());
			values.remove(name.toLowerCase());
		}
	}

	// The names matching the pattern: "*" for all, "prefix*", or one name.
	public Vector<String> getNames(String pattern) {
		String p = pattern.toLowerCase();
		Vector<String> result = new Vector<>();
		for (String key : names.keySet())
			if (p.endsWith("*") ? key.startsWith(p.substring(0, p.length() - 1)) : key.equals(p))
				result.add(names.get(key));
		return result;
	}

	public String getNamespace(String prefix) {
		return namespaces.get(prefix);
	}

	public HashMap<String, String> getNamespaces() {
		return namespaces;
	}
}
