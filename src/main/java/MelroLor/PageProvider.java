package MelroLor;

/*
 * Tells the client where the next page starts: the rows@next value of its next request.
 */
public class PageProvider {
	private String nextPageToken;

	public void setNextPageToken(String token) {
		nextPageToken = token;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}
}
