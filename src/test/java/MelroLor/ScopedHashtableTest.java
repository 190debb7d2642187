package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ScopedHashtableTest {

	@Test
	public void innerScopeFindsOuterValues() {
		ScopedHashtable root = new ScopedHashtable(null);
		ScopedHashtable outer = new ScopedHashtable(root);
		ScopedHashtable inner = new ScopedHashtable(outer);
		root.put("a", "root");
		outer.put("a", "outer");
		outer.put("b", "outer-b");
		assertEquals("outer", inner.getValue("a"));
		assertEquals("root", root.getValue("a"));
		assertSame(outer, inner.findScope("b"));
		assertNull(inner.findScope("missing"));
		assertNull(inner.getValue("missing"));
		assertSame(root, inner.getRoot());
		assertSame(root, root.getRoot());
	}
}
