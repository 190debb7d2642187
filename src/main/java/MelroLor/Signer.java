package MelroLor;

/*
 * Signs a value with the given parameters (key parts).
 */
public interface Signer {

	String sign(String data, String[] input) throws OlapException;
}
