package MelroLor;

/**
 * A signer that uses the HMAC-SHA512 algorithm.
 */
public class HmacSha512Signer extends HmacSigner implements Signer {
	@Override
	public String sign(String data, String[] input) throws OlapException {
		return computeHmac(data, input, HmacSigner.Algorithm.HmacSHA512);
	}
}
