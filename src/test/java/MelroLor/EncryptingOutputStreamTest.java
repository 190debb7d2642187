package MelroLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.HexFormat;

import javax.crypto.Cipher;

import org.junit.Test;

public class EncryptingOutputStreamTest {

	private static Cipher encryptor(byte[] key) throws CryptoException {
		AesCipher c = new AesCipher();
		c.setKey(key);
		c.setIv(new byte[16]);
		return c.encryptor();
	}

	private static byte[] data(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (i * 31 + (i >> 8));
		}
		return b;
	}

	@Test
	public void closedStreamHoldsOneWholeEncryption() throws Exception {
		byte[] key = data(16), all = data(500000);
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		EncryptingOutputStream out = new EncryptingOutputStream(target, encryptor(key));
		out.write(all[0]);
		out.write(all, 1, 159999);
		out.write(all, 160000, 340000);
		out.close();
		assertArrayEquals(encryptor(key).doFinal(all, 0, all.length), target.toByteArray());
	}

	@Test
	public void aSecondCloseDoesNothing() throws Exception {
		java.io.File f = java.io.File.createTempFile("enc", ".bin");
		f.deleteOnExit();
		byte[] key = data(16), all = data(48);
		try (EncryptingOutputStream out = new EncryptingOutputStream(new java.io.FileOutputStream(f), encryptor(key))) {
			out.write(all);
			out.close();
		}
		javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
		jdk.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(new byte[16]));
		assertArrayEquals(all, jdk.doFinal(java.nio.file.Files.readAllBytes(f.toPath())));
	}

	@Test
	public void midStreamFlushDoesNotEndTheMessage() throws Exception {
		byte[] key = new byte[16], all = data(5000);
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		EncryptingOutputStream out = new EncryptingOutputStream(target, encryptor(key));
		out.write(all, 0, 1000);
		out.flush();
		assertEquals(992, target.size());
		out.write(all, 1000, 4000);
		out.close();
		assertArrayEquals(encryptor(key).doFinal(all, 0, all.length), target.toByteArray());
	}

	@Test
	public void emptyStreamGivesThePaddingBlock() throws Exception {
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		new EncryptingOutputStream(target, encryptor(new byte[16])).close();
		assertEquals("0143db63ee66b0cdff9f69917680151e", HexFormat.of().formatHex(target.toByteArray()));
	}

	@Test
	public void aFailingTransformIsContentError2801() throws Exception {
		AesCipher c = new AesCipher();
		c.setKey(new byte[16]);
		EncryptingOutputStream out = new EncryptingOutputStream(new ByteArrayOutputStream(), c.decryptor());
		out.write(new byte[17]);
		try {
			out.close();
			fail("no error");
		} catch (ContentException e) {
			assertEquals(2801, e.getCode());
			assertEquals(true, e.getMessage().startsWith("Error Encrypting data: Input length must be multiple of 16"));
		}
	}
}
