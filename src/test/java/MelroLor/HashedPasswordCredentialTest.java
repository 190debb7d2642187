package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class HashedPasswordCredentialTest {

	private static final String SECRET = "SHA1SHA1:*14e65567abdb5135d0cfd9a70b3032c179a49ee7";

	private static byte[] sha1(byte[]... parts) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		for (byte[] p : parts) {
			md.update(p);
		}
		return md.digest();
	}

	private static byte[] salt() {
		byte[] salt = new byte[20];
		for (int i = 0; i < 20; i++) {
			salt[i] = (byte) (i + 1);
		}
		return salt;
	}

	/* mysql_native_password client: SHA1(pw) XOR SHA1(salt + SHA1(SHA1(pw))). */
	private static byte[] clientToken(String password, byte[] salt) throws Exception {
		byte[] stage1 = sha1(password.getBytes(StandardCharsets.UTF_8));
		byte[] mix = sha1(salt, sha1(stage1));
		for (int i = 0; i < 20; i++) {
			stage1[i] ^= mix[i];
		}
		return stage1;
	}

	@Test
	public void storesMySqlPasswordFormAndChecksTheClientToken() throws Exception {
		assertEquals(SECRET, new HashedPasswordCredential(null).encrypt("secret"));
		byte[] token = clientToken("secret", salt());
		assertTrue(new HashedPasswordCredential(token, salt(), SECRET, null).verify());
		assertTrue(new HashedPasswordCredential(token, salt(), "*14E65567ABDB5135D0CFD9A70B3032C179A49EE7", null).verify());
		token[7] ^= 4;
		assertFalse(new HashedPasswordCredential(token, salt(), SECRET, null).verify());
	}

	@Test
	public void keyedFormRoundTrips() throws Exception {
		byte[] key = new byte[32];
		key[0] = 9;
		String stored = new HashedPasswordCredential(key).encrypt("secret");
		assertTrue(stored.startsWith("aes256pk:"));
		assertTrue(new HashedPasswordCredential(clientToken("secret", salt()), salt(), stored, key).verify());
		assertFalse(new HashedPasswordCredential(clientToken("Secret", salt()), salt(), stored, key).verify());
		try {
			new HashedPasswordCredential(clientToken("secret", salt()), salt(), stored, null).verify();
			fail("no error");
		} catch (Exception e) {
			assertEquals("AES256 Encryptor should be initialized.", e.getMessage());
		}
	}

	@Test
	public void nullAndStoredFormsPassThroughAndEmptyTokenNeedsNoHash() throws Exception {
		HashedPasswordCredential c = new HashedPasswordCredential(null);
		assertNull(c.encrypt(null));
		assertEquals(SECRET, c.encrypt(SECRET));
		assertEquals("aes256pk:xyz", c.encrypt("aes256pk:xyz"));
		assertTrue(c.verify());
		assertTrue(new HashedPasswordCredential(new byte[0], salt(), "", null).verify());
		assertFalse(new HashedPasswordCredential(new byte[0], salt(), SECRET, null).verify());
	}
}
