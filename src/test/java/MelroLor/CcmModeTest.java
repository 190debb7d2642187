package MelroLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HexFormat;

import org.junit.Test;

public class CcmModeTest {

	private static final HexFormat HEX = HexFormat.of();

	private static AeadMode.Parameters params(String key, String nonce, String ad, int tagLength) {
		AeadMode.Parameters p = new AeadMode.Parameters();
		p.key = HEX.parseHex(key);
		p.nonce = HEX.parseHex(nonce);
		p.associatedData = HEX.parseHex(ad);
		p.tagLength = tagLength;
		p.tag = new byte[tagLength];
		return p;
	}

	private static AeadMode.Parameters rfc3610() {
		return params("c0c1c2c3c4c5c6c7c8c9cacbcccdcecf", "00000003020100a0a1a2a3a4a5", "0001020304050607", 8);
	}

	private static final String RFC_PLAIN = "08090a0b0c0d0e0f101112131415161718191a1b1c1d1e";

	private static String error(AeadMode.Parameters p, byte[] text, int len, boolean forward) {
		try {
			CcmMode.processCcm(p, text, 0, len, forward);
		} catch (CryptoException e) {
			return e.getMessage();
		}
		fail("no error");
		return null;
	}

	@Test
	public void rfc3610PacketVector1EncryptsAndDecryptsInPlace() throws Exception {
		AeadMode.Parameters p = rfc3610();
		byte[] text = HEX.parseHex("ffff" + RFC_PLAIN + "ff");
		CcmMode.processCcm(p, text, 2, 23, true);
		assertEquals("ffff588c979a61c663d2f066d0c2c0f989806d5f6b61dac384ff", HEX.formatHex(text));
		assertEquals("17e8d12cfdf926e0", HEX.formatHex(p.tag));

		CcmMode.processCcm(p, text, 2, 23, false);
		assertEquals("ffff" + RFC_PLAIN + "ff", HEX.formatHex(text));
	}

	@Test
	public void emptyMessageRoundTripsWithoutAssociatedData() throws Exception {
		AeadMode.Parameters p = rfc3610();
		p.associatedData = null;
		byte[] text = new byte[0];
		CcmMode.processCcm(p, text, 0, 0, true);
		byte[] tag = p.tag.clone();
		CcmMode.processCcm(p, text, 0, 0, false);
		assertArrayEquals(tag, p.tag);
		p.tag[7] ^= 1;
		assertEquals("Failed to decrypt. Invalid Mac.", error(p, text, 0, false));
	}

	@Test
	public void badTagNonceOrLengthIsRefused() {
		AeadMode.Parameters p = rfc3610();
		p.tag = HEX.parseHex("17e8d12cfdf926e1");
		byte[] text = HEX.parseHex("588c979a61c663d2f066d0c2c0f989806d5f6b61dac384");
		assertEquals("Failed to decrypt. Invalid Mac.", error(p, text, 23, false));

		p.tag = new byte[4];
		assertEquals("Invalid parameter: tag.", error(p, text, 23, true));
		p.tag = new byte[8];
		p.nonce = new byte[6];
		assertEquals("Invalid nonce.", error(p, text, 23, true));
		p.nonce = new byte[14];
		assertEquals("Invalid nonce.", error(p, text, 23, true));
		p.nonce = new byte[13];
		assertEquals("The data is too large.", error(p, new byte[65536], 65536, true));
	}
}
