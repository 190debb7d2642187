package MelroLor;

import java.util.Hashtable;

/*
 * The settings of one HTTP call: URL, time-out in seconds, content type,
 * Authorization header and options.
 */
public class HttpSettings {
	final String url;
	final int timeout;
	boolean streaming;
	String contentType;
	String authorization;
	Hashtable options = new Hashtable();

	public HttpSettings(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void setStreaming(boolean streaming) {
		this.streaming = streaming;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public void setOptions(Hashtable options) {
		this.options = options;
	}
}
