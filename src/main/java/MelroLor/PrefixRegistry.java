package MelroLor;

import java.util.Vector;

/*
 * The keyword prefixes ("rsb:", "api:", "arc:") a script host accepts.
 */
public class PrefixRegistry {
	final Vector<String> prefixes = new Vector<>();

	public void addPrefix(String prefix) {
		prefixes.add(prefix);
	}
}
