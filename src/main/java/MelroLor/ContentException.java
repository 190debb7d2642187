package MelroLor;

/*
 * A component's error, with the numeric code the components report it under.
 * Unchecked: the codecs and adapters throw it without declaring it.
 */
public class ContentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int code;

	public ContentException(int code, String message) {
		super(message);
		this.code = code;
	}

	/* Wraps another error; a component error keeps its code, any other gets 0. */
	public ContentException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
		this.code = cause instanceof ContentException ? ((ContentException) cause).code : 0;
	}

	public int getCode() {
		return code;
	}

	/* The text that describes an error in a message: its message, else its class. */
	public static String describe(Throwable ex) {
		return StringUtils.getErrorMessage(ex);
	}
}
