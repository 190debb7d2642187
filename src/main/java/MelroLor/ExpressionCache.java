package MelroLor;

import java.util.concurrent.ConcurrentHashMap;

/*
 * Results of evaluated expressions by text, shared by all runs.
 */
public class ExpressionCache<K, V> {
	private static final int MAX_ENTRIES = 1000;
	private final ConcurrentHashMap<K, V> entries = new ConcurrentHashMap<>();

	public boolean tryGet(K key, V[] out) {
		V value = entries.get(key);
		if (value == null)
			return false;
		out[0] = value;
		return true;
	}

	public void put(K key, V value) {
		if (entries.size() >= MAX_ENTRIES)
			entries.clear();
		entries.put(key, value);
	}
}
