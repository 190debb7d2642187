package MelroLor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * HMAC signing: the key is the parts joined with '&' (as OAuth 1.0 joins its
 * secrets), the message is data, both UTF-8; the result is Base64.
 */
public abstract class HmacSigner {

	public enum Algorithm {
		HmacSHA512
	}

	protected String computeHmac(String data, String[] input, Algorithm algorithm) throws OlapException {
		try {
			Mac mac = Mac.getInstance(algorithm.name());
			mac.init(new SecretKeySpec(String.join("&", input).getBytes(StandardCharsets.UTF_8), algorithm.name()));
			return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new OlapException("hmac", "Unable to compute " + algorithm + ": " + e.getMessage());
		}
	}
}
