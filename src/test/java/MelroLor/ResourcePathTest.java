package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourcePathTest {

	@Test
	public void fullPathJoinsDirectoryAndName() {
		assertEquals("dir/a.rsd", new ResourcePath("t", "a.rsd", "dir", "x").fullPath());
		assertEquals("dir/a.rsd", new ResourcePath("t", "a.rsd", "dir/", "x").fullPath());
		assertEquals("a.rsd", new ResourcePath("a.rsd").fullPath());
	}

	@Test
	public void matchesNameIgnoresCaseOnOriginalNameOrFullPath() {
		ResourcePath path = new ResourcePath("t", "a.rsd", "dir", "orig/A.rsd");
		assertTrue(path.matchesName("ORIG/a.RSD"));
		assertTrue(path.matchesName("A.RSD"));
		assertTrue(path.matchesName("DIR/a.rsd"));
		assertFalse(path.matchesName("other.rsd"));
	}
}
