package MelroLor;

/* Shared constants; components implement it to use them unqualified. */
interface CryptoConfig {

	/* "no data" */
	byte[] EMPTY_BYTES = new byte[0];
}
