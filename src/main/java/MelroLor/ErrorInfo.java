package MelroLor;

import java.util.HashMap;

/*
 * Description of an error: its category, numeric code, message and named properties.
 */
public class ErrorInfo {

	private final ErrorCategory category;
	private final int code;
	private final String message;
	private final HashMap<String, String> properties = new HashMap<String, String>();

	public ErrorInfo(String message) {
		this(null, 0, message);
	}

	public ErrorInfo(ErrorCategory category, String message) {
		this(category, 0, message);
	}

	public ErrorInfo(ErrorCategory category, int code, String message) {
		this.category = category;
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	/** Builds an ErrorInfo step by step. */
	public static class Builder {
		private ErrorCategory category;
		private int code;
		private String message;
		private final HashMap<String, String> properties = new HashMap<String, String>();

		public Builder category(ErrorCategory category) {
			this.category = category;
			return this;
		}

		public Builder code(int code) {
			this.code = code;
			return this;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public Builder property(String name, String value) {
			properties.put(name, value);
			return this;
		}

		public ErrorInfo build() {
			ErrorInfo info = new ErrorInfo(category, code, message);
			info.properties.putAll(properties);
			return info;
		}
	}
}
