package MelroLor;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/*
 * One HTTP call through the JDK's client: sends the body (UTF-8) and tells the
 * listener each response header (onHeader), each body chunk (onData type 1), an
 * HTTP error status with the body text (onServerError) and the end (onComplete 1).
 * Header names come capitalized (Content-Type). HTTP/1.1, each call on its own
 * client, so a call may start while another is read.
 */
public class HttpRequest {
	private final HttpSettings settings;
	private ResponseListener listener;
	private String body = "";

	public HttpRequest(HttpSettings settings) {
		this.settings = settings;
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public void setBody(String body) {
		this.body = body == null ? "" : body;
	}

	// A header name as written on the wire by convention (the client gives it lower-cased): content-type is Content-Type.
	private static String capitalize(String name) {
		StringBuilder out = new StringBuilder(name);
		for (int i = 0; i < out.length(); i++)
			if (i == 0 || out.charAt(i - 1) == '-')
				out.setCharAt(i, Character.toUpperCase(out.charAt(i)));
		return out.toString();
	}

	public void execute(String method) throws OlapException {
		if (StringUtils.isEmpty(settings.url))
			throw ErrorFactory.create(new ErrorInfo(ErrorCategory.HTTP, 0, "No URL is set: give the Url setting."));
		try {
			java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(settings.url))
					.timeout(Duration.ofSeconds(settings.timeout > 0 ? settings.timeout : 60))
					.method(method, java.net.http.HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
			if (settings.contentType != null)
				builder.header("Content-Type", settings.contentType);
			if (settings.authorization != null)
				builder.header("Authorization", settings.authorization);
			HttpResponse<InputStream> response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
			for (Map.Entry<String, List<String>> header : response.headers().map().entrySet())
				for (String value : header.getValue())
					listener.onHeader(capitalize(header.getKey()), value);
			try (InputStream in = response.body()) {
				if (response.statusCode() >= 400) {
					listener.onServerError(response.statusCode(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
					return;
				}
				byte[] chunk = new byte[8192];
				for (int n; (n = in.read(chunk)) > 0;)
					listener.onData(1, 0, 0, java.util.Arrays.copyOf(chunk, n));
			}
			listener.onComplete(1);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw ErrorFactory.wrap(ex);
		} catch (java.io.IOException | IllegalArgumentException ex) {
			throw ErrorFactory.create(ex, new ErrorInfo(ErrorCategory.HTTP, 0, "HTTP request to " + settings.url + " failed: " + StringUtils.getErrorMessage(ex)));
		}
	}
}
