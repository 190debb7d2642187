package MelroLor;

/*
 * The name-resolution context of a statement: resolveName gives the name a
 * node stands for, or null.
 */
public class QueryContext {

	public String resolveName(Expression node) throws Exception {
		return null;
	}
}
