package MelroLor;

/*
 * Builds the product's exceptions.
 */
public final class ErrorFactory {

	private ErrorFactory() {
	}

	public static OlapException create(ErrorInfo info) {
		return new OlapException(Integer.toString(info.getCode()), info.getMessage());
	}
}
