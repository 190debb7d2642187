package MelroLor;

/*
 * Rewrites one select item. What it changes is not known: the item is
 * returned unchanged.
 */
final class NodeRewriter {

	private NodeRewriter() {
	}

	static Object rewrite(ColumnReference item, Object context, MemberResolver resolver) throws Exception {
		return item;
	}
}
