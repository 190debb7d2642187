package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmallComponentsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cacheKeepsDataWhileTheFileIsUnchanged() throws Exception {
		File f = folder.newFile("a.rsd");
		f.setLastModified(1_000_000_000_000L);
		FileTimestampCache cache = new FileTimestampCache();
		Vector<ParseRequest> data = new Vector<>();
		cache.store(f.getPath(), data);
		assertSame(data, cache.load(f.getPath()));
		assertSame(data, cache.load(f.getParent() + File.separator + "." + File.separator + "a.rsd"));
		assertNull(cache.load(folder.getRoot() + File.separator + "b.rsd"));
		f.setLastModified(1_000_000_060_000L);
		assertNull(cache.load(f.getPath()));
		Vector<ParseRequest> again = new Vector<>();
		cache.store(f.getPath(), again);
		assertSame(again, cache.load(f.getPath()));
	}

	@Test
	public void regexOptionsBecomePatternFlags() {
		assertTrue(new RegexMatcherFactory("a.c").matcher("abc").matcher.matches());
		assertFalse(new RegexMatcherFactory("a.c").matcher("a\nc").matcher.matches());
		assertTrue(new RegexMatcherFactory("a.c", 1).matcher("a\nc").matcher.matches());
		assertTrue(new RegexMatcherFactory("^b$", 2).matcher("a\nb").matcher.find());
		assertFalse(new RegexMatcherFactory("^b$").matcher("a\nb").matcher.find());
		assertTrue(new RegexMatcherFactory("ABC", 4).matcher("abc").matcher.matches());
		assertTrue(new RegexMatcherFactory("A.C", 5).matcher("a\nc").matcher.matches());
		assertTrue(new RegexMatcherFactory("^a.b$", 3).matcher("x\na\nb").matcher.find());
		assertEquals("abc", new RegexMatcherFactory("b").matcher("abc").input);
	}

	@Test
	public void settingsRecordKeepsFlagsTimesAndPayload() {
		SettingsRecord r = new SettingsRecord();
		assertFalse(r.isEnabled());
		r.setEnabled(true);
		r.setVisible(false);
		assertTrue(r.isEnabled());
		r.setEnabled(false);
		r.setVisible(true);
		assertFalse(r.isEnabled());
	}

	@Test
	public void valueHolderReadsATaggedValueOrAList() {
		ValueHolder single = new ValueHolder();
		single.read(new CompressedStreamReader(new byte[] { (byte) 0xA0, 3, 4, 1, 'A' }));
		assertEquals("[4, 1, 65]", java.util.Arrays.toString(single.singleEntry.data));
		assertNull(single.entries);
		ValueHolder list = new ValueHolder();
		list.read(new CompressedStreamReader(new byte[] { 0x30, 6, 4, 1, 'A', 4, 1, 'B' }));
		assertNull(list.singleEntry);
		assertEquals(2, list.entries.size());
		assertEquals("B", new String(list.entries.get(1).data));
	}

	static class Spec extends ParameterSpec {
		int kind;

		public int getKind() { return kind; }
		public int getMode() { return 0; }
	}

	@Test
	public void parameterSpecOptionalMatchingAndKey() {
		Spec a = new Spec();
		Spec b = new Spec();
		a.setName("Table");
		b.setName("Table");
		assertFalse(a.isOptional());
		assertTrue(a.matches(b));
		b.setDescription("the table");
		assertFalse(a.matches(b));
		a.setDescription("the table");
		a.setMinimum(0);
		assertTrue(a.isOptional());
		assertFalse(a.matches(b));
		assertFalse(a.isKeyKind());
		a.kind = 2;
		assertTrue(a.isKeyKind());
	}

	@Test
	public void emptyIfNullFormatterGivesEmptyOrNormalizedText() throws Exception {
		EmptyIfNullFormatter f = new EmptyIfNullFormatter();
		assertEquals("", f.format(null, new String[0]));
		assertEquals("", f.format("", null));
		assertEquals("\u00e9t\u00e9", f.format("e\u0301te\u0301", null));
	}

	@Test
	public void requestCheckIsPendingWhileTheRequestIsIncomplete() {
		PendingRequestCheck check = new PendingRequestCheck(null);
		assertFalse(check.isPending());
		Request request = new Request(new MetadataRow(), new ConnectionProperties());
		check.setRequest(request);
		assertTrue(check.isPending());
		request.complete = true;
		assertFalse(check.isPending());
	}
}
