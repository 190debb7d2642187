package MelroLor;

import static org.junit.Assert.*;

import org.junit.Test;

public class StructuredRecordsTest {

	@Test
	public void namedByteChunksRoundTrip() {
		NamedByteChunks n = new NamedByteChunks();
		n.label = "label \u00e9";
		n.chunks.add(new byte[] { 1, 2, 3 });
		n.chunks.add(new byte[0]);
		n.chunks.add(new byte[300]);
		DataWriter w = new DataWriter();
		n.writeTo(w);
		byte[] bytes = w.toByteArray();
		// BER: SEQUENCE (long form length) { UTF8String, SEQUENCE { OCTET STRING ... } }
		assertEquals(0x30, bytes[0] & 0xFF);
		assertEquals(0x0C, bytes[4] & 0xFF);

		NamedByteChunks r = new NamedByteChunks();
		r.readFrom(new CompressedStreamReader(bytes));
		assertEquals("label \u00e9", r.toString());
		assertEquals(3, r.chunks.size());
		for (int i = 0; i < 3; i++)
			assertArrayEquals(n.chunks.get(i), r.chunks.get(i));
	}

	@Test
	public void binaryValueReadsBytesThenLength() {
		DataWriter w = new DataWriter();
		w.beginStructure();
		w.writeBytes(new byte[] { 9, 8 });
		w.write(0x02, new byte[] { 0x01, 0x00 });
		w.endStructure();
		BinaryValue v = new BinaryValue();
		v.readFrom(new CompressedStreamReader(w.toByteArray()));
		assertArrayEquals(new byte[] { 9, 8 }, v.data);
		assertEquals(256, v.length);
	}

	private static CompressedStreamReader contextRecord(boolean first, boolean list, boolean last) {
		DataWriter w = new DataWriter();
		w.beginStructure();
		if (first)
			w.write(0xA0, new byte[] { 1 });
		if (list) {
			w.beginStructure();
			w.writeBytes(new byte[] { 2 });
			w.writeBytes(new byte[] { 3, 4 });
			w.endStructure(0xA1);
		}
		if (last)
			w.write(0xA2, new byte[] { 5 });
		w.endStructure();
		w.writeString("after");
		return new CompressedStreamReader(w.toByteArray());
	}

	@Test
	public void contextFieldsReadsTheOptionalSections() {
		CompressedStreamReader r = contextRecord(true, true, true);
		ContextFields f = new ContextFields();
		f.parse(r);
		assertArrayEquals(new byte[] { 1 }, f.firstSection.data);
		assertEquals(2, f.sections.size());
		assertArrayEquals(new byte[] { 3, 4 }, f.sections.get(1).data);
		assertArrayEquals(new byte[] { 5 }, f.lastSection.data);
		assertEquals("after", r.readString());
		assertFalse(r.hasMore());

		f = new ContextFields();
		f.parse(r = contextRecord(false, true, false));
		assertNull(f.firstSection);
		assertNull(f.lastSection);
		assertEquals(2, f.sections.size());
		assertEquals("after", r.readString());

		f = new ContextFields();
		f.parse(r = contextRecord(false, false, true));
		assertNull(f.sections);
		assertNotNull(f.lastSection);
		assertEquals("after", r.readString());
	}

	@Test
	public void messageBufferEncodesThroughTheStream() {
		MessageBuffer m = new MessageBuffer();
		m.buffer.body = new byte[] { 7, 7 };
		CompressedStreamReader w = new CompressedStreamReader();
		w.writeString("old");
		m.encode(w);
		assertArrayEquals(new byte[] { 4, 2, 7, 7 }, m.payload);
		assertArrayEquals(m.buffer.body, new CompressedStreamReader(m.payload).readBytes());
	}
}
