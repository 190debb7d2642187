package MelroLor;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HmacSha512SignerTest {

	@Test
	public void signsWithTheJoinedKeyParts() throws Exception {
		Signer signer = new HmacSha512Signer();
		String rfc4231 = "164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea250554"
				+ "9758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737";
		assertEquals(Base64.getEncoder().encodeToString(HexFormat.of().parseHex(rfc4231)),
				signer.sign("what do ya want for nothing?", new String[] {"Jefe"}));

		Mac mac = Mac.getInstance("HmacSHA512");
		mac.init(new SecretKeySpec("consumer&token".getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
		assertEquals(Base64.getEncoder().encodeToString(mac.doFinal("GET&x".getBytes(StandardCharsets.UTF_8))),
				signer.sign("GET&x", new String[] {"consumer", "token"}));
	}

	@Test(expected = OlapException.class)
	public void anEmptyKeyIsAnOlapException() throws Exception {
		new HmacSha512Signer().sign("data", new String[0]);
	}
}
