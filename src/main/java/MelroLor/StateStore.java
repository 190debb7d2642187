package MelroLor;

import java.util.Hashtable;

/*
 * What a query keeps between the page requests of one client (the row cursor
 * "iterator", the "retrystate", the "membertypes" of its columns); the host
 * hands it in as attribute statestore.
 */
public class StateStore {
	private final Hashtable<String, Object> values = new Hashtable<String, Object>();

	public Object get(String name) {
		return values.get(name);
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public void remove(String name) {
		values.remove(name);
	}
}
