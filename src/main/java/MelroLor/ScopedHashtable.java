package MelroLor;

import java.util.Hashtable;

/**
 * A ScopedHashtable is a {@link Hashtable} with a parent.
 * The {@link #getValue} searches the hierarchy.
 * The parent is fixed during construction and cannot be modified
 */
public
class ScopedHashtable extends Hashtable<String, Object> {

	/**
	 * Constructs a ScopedHashtable linked to its parent.
	 * Lookups through {@link #getValue} fall back to the parent chain.
	 *
	 * @param parent the parent scope, or null for a root
	 */
	public ScopedHashtable(ScopedHashtable parent)
	{
		this.parent = parent;
	}


	/**
	 * Search the hierarchy for key
	 *
	 * @param key
	 * @return null if not found
	 */
	public Object getValue(final String key)
	{
		ScopedHashtable scope = findScope(key);
		return scope != null ? scope.get(key) : null;
	}

	/**
	 * Search the scope where key is
	 *
	 * @param key
	 * @return null if key was not found
	 */
	public ScopedHashtable findScope(final String key)
	{
		ScopedHashtable scope = this;
		while (scope != null) {
			if(scope.containsKey(key) == true) {
				return scope;
			}
			scope = scope.parent;
		}
		return null;
	}

	/**
	 *
	 * @return the root parent in the scope hierarchy
	 */
	public ScopedHashtable getRoot()
	{
		ScopedHashtable scope = this;

		while(scope.parent != null) {
			scope = scope.parent;
		}
		return scope;
	}


	/** a link to the parent */
	private final ScopedHashtable parent;
}

// End ScopedHashtable.java
