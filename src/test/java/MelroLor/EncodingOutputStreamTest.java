package MelroLor;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

import org.junit.Test;

public class EncodingOutputStreamTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private EncodingOutputStream stream(int blockSize) {
		EncodingOutputStream s = new EncodingOutputStream(blockSize);
		s.setSink(new DataSink() {
			public void onData(byte[] data, int offset, int length) {
				out.write(data, offset, length);
			}
		});
		return s;
	}

	private static byte[] inflate(byte[] raw) throws Exception {
		Inflater inf = new Inflater(true);
		inf.setInput(raw);
		byte[] buf = new byte[100000];
		int n = inf.inflate(buf);
		assertTrue("the DEFLATE stream ends", inf.finished());
		assertEquals("nothing after the final block", 0, inf.getRemaining());
		return java.util.Arrays.copyOf(buf, n);
	}

	@Test
	public void encodedOutputInflatesToTheInput() throws Exception {
		byte[] text = "Binary streams: bytes pulled through the encoder.".getBytes("US-ASCII");
		EncodingOutputStream s = stream(16);
		s.write(text, 0, text.length);
		s.close();
		assertTrue(s.isDone());
		assertArrayEquals(text, inflate(out.toByteArray()));
		assertEquals(out.size(), s.totalBytes);
	}

	@Test
	public void inputOverSeveralWritesAndBlocks() throws Exception {
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31 + i / 7);
		EncodingOutputStream s = stream(1);
		s.write(data, 0, 1500);
		s.write(data, 1500, 3500);
		int afterData = out.size();
		s.close();
		assertTrue("full 1 KB blocks leave before the end", afterData >= 4 * (1024 + 5));
		assertArrayEquals(data, inflate(out.toByteArray()));
		// finished: further calls add nothing
		s.close();
		s.write(data, 0, 10);
		assertArrayEquals(data, inflate(out.toByteArray()));
	}

	@Test
	public void closingWithoutDataGivesAnEmptyStream() throws Exception {
		EncodingOutputStream s = stream(16);
		s.close();
		assertEquals(0, inflate(out.toByteArray()).length);
	}

	@Test
	public void failingSinkFailsTheEncoding() throws Exception {
		EncodingOutputStream s = new EncodingOutputStream(16);
		s.setSink(new DataSink() {
			public void onData(byte[] data, int offset, int length) {
				throw new IllegalStateException("sink down");
			}
		});
		s.write(new byte[3], 0, 3);
		try {
			s.close();
			fail();
		} catch (ContentException e) {
			assertEquals(104, e.getCode());
		}
		assertFalse(s.isDone());
		assertEquals(0, s.totalBytes);
	}
}
