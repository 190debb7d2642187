package MelroLor;

import static org.junit.Assert.*;

import org.junit.Test;

public class AsnSequenceTest {

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			b[i] = (byte) v[i];
		return b;
	}

	private static AsnSequence decoded(byte[] der) {
		AsnSequence s = new AsnSequence();
		s.decode(der, 0);
		return s;
	}

	@Test
	public void encodesDerAndDecodesItBack() {
		AsnSequence s = new AsnSequence();
		s.versionField.value = 1;
		s.serialField.value = 5;
		Content out = new Content();
		s.encode(out);
		byte[] der = out.toByteArray();
		// SEQUENCE { INTEGER 1, INTEGER 5, [0] empty }, as openssl asn1parse shows it
		assertArrayEquals(bytes(0x30, 8, 2, 1, 1, 2, 1, 5, 0x80, 0), der);

		AsnSequence d = decoded(der);
		assertTrue(d.valid);
		assertEquals(1, d.versionField.value);
		assertEquals(5, d.serialField.value);
	}

	@Test
	public void longFieldsUseLongFormLengthsAndTaggedContentReachesTheSink() {
		final java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
		AsnSequence s = new AsnSequence(new DataSink() {
			public void onData(byte[] data, int offset, int length) {
				seen.write(data, offset, length);
			}
		});
		s.serialField.value = -300;
		s.optionalField.value = new byte[200];
		s.optionalField.value[199] = 7;
		Content out = new Content();
		s.encode(out);
		byte[] der = out.toByteArray();
		// 3 + 4 + 203 content bytes: two-byte long form for the sequence, one byte for [0]
		assertArrayEquals(bytes(0x30, 0x81, 210, 2, 1, 0, 2, 2, 0xFE, 0xD4, 0xA0, 0x81, 200), java.util.Arrays.copyOf(der, 13));

		AsnSequence d = new AsnSequence(new DataSink() {
			public void onData(byte[] data, int offset, int length) {
				seen.write(data, offset, length);
			}
		});
		assertEquals(der.length, d.decode(der, 0));
		assertTrue(d.valid);
		assertEquals(-300, d.serialField.value);
		assertArrayEquals(s.optionalField.value, seen.toByteArray());
	}

	@Test
	public void optionalFieldMayBeAbsent() {
		AsnSequence d = decoded(bytes(0x30, 6, 2, 1, 1, 2, 1, 5));
		assertTrue(d.valid);
		assertEquals(0, d.optionalField.value.length);
		// the next element in the buffer is not part of the sequence
		d = decoded(bytes(0x30, 6, 2, 1, 1, 2, 1, 5, 0x80, 0));
		assertTrue(d.valid);
		d = decoded(bytes(0x30, 6, 2, 1, 1, 2, 1, 5, 0x80, 1, 0));
		assertTrue(d.valid);
		assertEquals(0, d.optionalField.value.length);
	}

	@Test
	public void truncatedOrMistaggedInputIsNotValid() {
		// the sequence claims more than there is
		assertFalse(decoded(bytes(0x30, 8, 2, 1, 1, 2, 1, 5, 0x80)).valid);
		// version is an OCTET STRING, not an INTEGER
		AsnSequence d = decoded(bytes(0x30, 8, 4, 1, 1, 2, 1, 5, 0x80, 0));
		assertFalse(d.valid);
		assertFalse(d.versionField.valid);
		// a field of another tag where the optional one may stand is left over
		assertFalse(decoded(bytes(0x30, 8, 2, 1, 1, 2, 1, 5, 0x81, 0)).valid);
		// an INTEGER running past the end of the sequence
		assertFalse(decoded(bytes(0x30, 5, 2, 1, 1, 2, 3, 5, 5)).valid);
		// not a sequence at all, and an empty INTEGER
		assertFalse(decoded(bytes(0x31, 0)).valid);
		assertFalse(decoded(bytes(0x30, 5, 2, 0, 2, 1, 5)).valid);
	}
}
