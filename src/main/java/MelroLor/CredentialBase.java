package MelroLor;

/*
 * A stored credential: encrypt() gives the form to store, verify() checks a response against it.
 */
abstract class CredentialBase {

	public abstract String encrypt(String clear) throws Exception;

	public abstract boolean verify() throws Exception;
}
