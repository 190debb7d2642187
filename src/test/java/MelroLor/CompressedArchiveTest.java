package MelroLor;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressedArchiveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/* Records the events; skips the members listed. */
	static class Events implements EventSink {
		List<String> log = new ArrayList<String>();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		List<Integer> skip = new ArrayList<Integer>();
		Runnable onBegin;

		public void onBeginFile(int index, boolean[] s) {
			log.add("begin " + index);
			s[0] = skip.contains(index);
			if (onBegin != null)
				onBegin.run();
		}

		public void onEndFile(int index) {
			log.add("end " + index);
		}

		public void onProgress(byte[] d, int length, String file, long processed, int percent) {
			data.write(d, 0, length);
			if (!log.get(log.size() - 1).equals("progress"))
				log.add("progress");
		}
	}

	static byte[] gzip(String text) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		GZIPOutputStream g = new GZIPOutputStream(b);
		g.write(text.getBytes("UTF-8"));
		g.close();
		return b.toByteArray();
	}

	/* A member with FNAME and FCOMMENT (RFC 1952 2.3, FLG bits 3 and 4). */
	static byte[] gzipNamed(String name, String comment, byte[] data, boolean badCrc) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { 0x1f, (byte) 0x8b, 8, 0x18, 0, 0, 0, 0, 0, 3 });
		b.write((name + "\0" + comment + "\0").getBytes("ISO-8859-1"));
		Deflater d = new Deflater(9, true);
		d.setInput(data);
		d.finish();
		byte[] buf = new byte[data.length + 100];
		b.write(buf, 0, d.deflate(buf));
		CRC32 crc = new CRC32();
		crc.update(data);
		long c = crc.getValue() ^ (badCrc ? 1 : 0);
		for (long v : new long[] { c, data.length })
			for (int i = 0; i < 4; i++)
				b.write((int) (v >>> (8 * i)));
		return b.toByteArray();
	}

	File archive(String name, byte[]... members) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] m : members)
			b.write(m);
		File f = tmp.newFile(name);
		Files.write(f.toPath(), b.toByteArray());
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	CompressedArchive component(Events events, File archive, File base) {
		CompressedArchive a = new CompressedArchive(events, null);
		a.resetStream(archive.getPath());
		a.setBasePath(base.getPath());
		return a;
	}

	@Test
	public void extractsEachMemberUnderTheBasePath() throws Exception {
		File gz = archive("data.txt.gz", gzip("first member\n"), gzip("second"));
		File out = new File(tmp.getRoot(), "out");
		Events ev = new Events();
		CompressedArchive a = component(ev, gz, out);
		int n = 0;
		while (a.hasNextEntry()) {
			a.extract();
			n++;
		}
		assertEquals(2, n);
		assertEquals("first member\n", read(new File(out, "data.txt")));
		assertEquals("second", read(new File(out, "data.txt.1")));
		assertEquals("[begin 0, end 0, progress, begin 1, end 1, progress]", ev.log.toString());
	}

	@Test
	public void storedNameAndCommentAreUsed() throws Exception {
		byte[] body = "named data".getBytes("UTF-8");
		File gz = archive("n.gz", gzipNamed("inner.txt", "a comment", body, false));
		File out = tmp.newFolder("o");
		CompressedArchive a = component(null, gz, out);
		assertTrue(a.hasNextEntry());
		a.extract();
		assertEquals("named data", read(new File(out, "inner.txt")));
		assertEquals("inner.txt", a.getOutputName());
		assertEquals("a comment", a.config("FileComment"));
		// slip 3: the size is the one of the file under the base path
		assertEquals(body.length, a.getSourceSize());
		assertEquals("" + body.length, a.config("FileDecompressedSize"));
		assertFalse(a.hasNextEntry());
	}

	@Test
	public void unnamedMembersTakeTheArchivesNameNotThePreviousOne() throws Exception {
		File gz = archive("two.gz", gzipNamed("first.txt", "", "one".getBytes("UTF-8"), false), gzip("two"), gzip("three"));
		File out = tmp.newFolder("g");
		CompressedArchive a = component(null, gz, out);
		// nothing extracted yet: no size, not the base directory's
		assertEquals("-1", a.config("FileDecompressedSize"));
		a.config("SuggestCompressedName=true");
		while (a.hasNextEntry())
			a.extract();
		assertEquals("one", read(new File(out, "first.txt")));
		assertEquals("two", read(new File(out, "two.1")));
		assertEquals("three", read(new File(out, "two.2")));
	}

	@Test
	public void skippedMembersAreDrainedAndDataGoesToProgressEvents() throws Exception {
		File gz = archive("s.gz", gzip("skip me"), gzip("to the events"));
		File out = tmp.newFolder("s");
		Events ev = new Events();
		ev.skip.add(0);
		CompressedArchive a = component(ev, gz, out);
		a.config("WriteToProgressEvent=true");
		assertEquals("true", a.config("writetoprogressevent"));
		while (a.hasNextEntry())
			a.extract();
		assertFalse(new File(out, "s").exists());
		assertEquals("to the events", read(new File(out, "s.1")));
		assertEquals("to the events", ev.data.toString("UTF-8"));

		// slip 1: the ByteSink side hands on data[offset..offset+length)
		ev.data.reset();
		a.writeBytes("xxabcx".getBytes("UTF-8"), 2, 3);
		assertEquals("abc", ev.data.toString("UTF-8"));
	}

	@Test
	public void modeOneCopiesTheArchiveBytes() throws Exception {
		byte[] raw = { 1, 2, 3, 4, 5 };
		File z = archive("raw.Z", raw);
		File out = tmp.newFolder("m");
		CompressedArchive a = component(null, z, out);
		a.setMode(1);
		a.extract();
		assertArrayEquals(raw, Files.readAllBytes(new File(out, "raw").toPath()));
		// slip 2: mode 1 opens no gzip stream; the size is the copy's
		assertEquals(5, a.getSourceSize());

		a = component(null, archive("raw.bin", raw), out);
		a.setMode(1);
		a.extract();
		assertTrue(new File(out, "raw.bin.uncompressed").exists());
	}

	static int code(Runnable r) {
		try {
			r.run();
		} catch (ContentException e) {
			return e.getCode();
		}
		return -1;
	}

	@Test
	public void errors() throws Exception {
		final CompressedArchive none = new CompressedArchive(null, null);
		assertEquals(119, code(none::extract));

		File out = tmp.newFolder("e");
		File missing = new File(tmp.getRoot(), "missing.gz");
		final CompressedArchive m1 = component(null, missing, out);
		m1.setMode(1);
		assertEquals(119, code(m1::extract));
		final CompressedArchive m0 = component(null, missing, out);
		try {
			m0.extract();
			fail();
		} catch (ContentException e) {
			assertTrue(e.getCause() instanceof java.io.FileNotFoundException);
		}

		// busy while extracting: from an event handler
		Events ev = new Events();
		final CompressedArchive busy = component(ev, archive("b.gz", gzip("b")), out);
		ev.onBegin = new Runnable() {
			public void run() {
				busy.setUncompressedName("x");
			}
		};
		assertEquals(125, code(busy::extract));
		ev.onBegin = busy::extract;
		assertEquals(125, code(busy::extract));
		// tried again after the failures: the archive is read anew
		ev.onBegin = null;
		busy.extract();
		assertEquals("b", read(new File(out, "b")));

		// a member whose CRC does not match
		final CompressedArchive bad = component(null, archive("c.gz", gzipNamed("c", "", new byte[10], true)), out);
		try {
			bad.extract();
			fail();
		} catch (ContentException e) {
			assertTrue(e.getCause() instanceof java.util.zip.ZipException);
		}
		// not gzip at all
		final CompressedArchive notGzip = component(null, archive("d.gz", new byte[] { 1, 2, 3 }), out);
		try {
			notGzip.extract();
			fail();
		} catch (ContentException e) {
			assertTrue(e.getCause() instanceof java.util.zip.ZipException);
		}
	}
}
