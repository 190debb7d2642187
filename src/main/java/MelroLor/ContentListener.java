package MelroLor;

/* Takes decoded characters of a response body. */
public interface ContentListener {
	void onCharacters(char[] buf, int start, int len) throws Exception;
}
