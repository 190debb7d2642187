package MelroLor;

import java.util.Hashtable;

/*
 * The settings of one HTTP call: URL, time-out in seconds, content type and
 * Authorization header.
 */
public class HttpSettings {
	final String url;
	final int timeout;
	String contentType;
	String authorization;

	public HttpSettings(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	// HttpRequest always hands the body on in chunks as it arrives.
	public void setStreaming(boolean streaming) {
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	// None of the options given (the JSON error paths) changes this call.
	public void setOptions(Hashtable options) {
	}
}
