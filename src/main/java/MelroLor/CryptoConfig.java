package MelroLor;

/* Shared constants; components implement it to use them unqualified. */
interface CryptoConfig {

	/* "no data" */
	byte[] EMPTY_BYTES = new byte[0];

	/* the line end of the text the components write */
	String NEWLINE = "\r\n";
}
