package MelroLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class GcmCipherTest {

	private static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (seed + 7 * i);
		}
		return b;
	}

	private static GcmContext context(byte[] key) {
		GcmContext c = new GcmContext();
		c.key = key;
		c.keyLength = key.length;
		GcmCipher.initContext(c);
		return c;
	}

	/* Ciphertext followed by the 16-byte tag; IV and AAD each handed over in two calls. */
	private static byte[] encrypt(GcmContext c, byte[] iv, byte[] aad, byte[] data) throws CipherException {
		GcmCipher.ivUpdate(c, Arrays.copyOf(iv, iv.length / 2));
		GcmCipher.ivUpdate(c, Arrays.copyOfRange(iv, iv.length / 2, iv.length));
		GcmCipher.aadUpdate(c, Arrays.copyOf(aad, aad.length / 2));
		GcmCipher.aadUpdate(c, Arrays.copyOfRange(aad, aad.length / 2, aad.length));
		byte[] out = new byte[data.length + 16];
		byte[] part = new byte[data.length];
		GcmCipher.cryptUpdate(c, data, part, true);
		System.arraycopy(part, 0, out, 0, data.length);
		byte[] tag = new byte[16];
		GcmCipher.doFinal(c, tag);
		System.arraycopy(tag, 0, out, data.length, 16);
		return out;
	}

	private static byte[] jdk(byte[] key, byte[] iv, byte[] aad, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		c.updateAAD(aad);
		return c.doFinal(data);
	}

	@Test
	public void encryptionAndDecryptionMatchTheJdk() throws Exception {
		byte[] key = bytes(32, 1), iv = bytes(12, 2), aad = bytes(21, 3), data = bytes(37, 4);
		byte[] expected = jdk(key, iv, aad, data);
		assertArrayEquals(expected, encrypt(context(key), iv, aad, data));

		GcmContext c = context(key);
		GcmCipher.ivUpdate(c, iv);
		GcmCipher.aadUpdate(c, aad);
		byte[] plain = new byte[data.length];
		GcmCipher.cryptUpdate(c, plain, Arrays.copyOf(expected, data.length), false);
		byte[] tag = new byte[16];
		GcmCipher.doFinal(c, tag);
		assertArrayEquals(data, plain);
		assertArrayEquals(Arrays.copyOfRange(expected, data.length, expected.length), tag);
	}

	@Test
	public void keySizesHashedIvsAndEmptyPartsMatchTheJdk() throws Exception {
		for (int keyLength : new int[] {16, 24, 32}) {
			for (int ivLength : new int[] {1, 12, 16, 60}) {
				for (int[] sizes : new int[][] {{0, 0}, {16, 32}, {33, 15}}) {
					byte[] key = bytes(keyLength, 9), iv = bytes(ivLength, 5);
					byte[] aad = bytes(sizes[0], 6), data = bytes(sizes[1], 8);
					assertArrayEquals(keyLength + "/" + ivLength + "/" + sizes[0] + "/" + sizes[1],
							jdk(key, iv, aad, data), encrypt(context(key), iv, aad, data));
				}
			}
		}
	}

	@Test
	public void publishedTestCase2AndASecondMessageOnTheSameContext() throws Exception {
		GcmContext c = context(new byte[16]);
		assertEquals("0388dace60b6a392f328c2b971b2fe78ab6e47d42cec13bdf53a67b21257bddf",
				HexFormat.of().formatHex(encrypt(c, new byte[12], new byte[0], new byte[16])));
		byte[] iv = bytes(12, 3), aad = bytes(5, 1), data = bytes(20, 2);
		assertArrayEquals(jdk(new byte[16], iv, aad, data), encrypt(c, iv, aad, data));
	}

	private static void assertFails(String message, Step step) {
		try {
			step.run();
			fail("no error");
		} catch (CipherException e) {
			assertEquals(message, e.getMessage());
		}
	}

	private interface Step {
		void run() throws CipherException;
	}

	@Test
	public void stepsOutOfOrderAreRefused() throws Exception {
		GcmContext c = context(new byte[16]);
		assertFails("Invalid arguments.", () -> GcmCipher.doFinal(c, new byte[16]));
		GcmCipher.aadUpdate(c, null);
		assertFails("Invalid call.", () -> GcmCipher.ivUpdate(c, new byte[12]));
		GcmCipher.cryptUpdate(c, new byte[0], new byte[0], true);
		assertFails("Invalid arguments.", () -> GcmCipher.aadUpdate(c, new byte[1]));

		GcmContext limited = context(new byte[16]);
		limited.blocksRemaining = 1;
		GcmCipher.ivUpdate(limited, new byte[12]);
		GcmCipher.aadUpdate(limited, null);
		assertFails("Too many blocks.", () -> GcmCipher.cryptUpdate(limited, new byte[16], new byte[16], true));
	}
}
