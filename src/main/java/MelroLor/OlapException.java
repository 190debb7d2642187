package MelroLor;

/*
 * The product's checked error: a code and a message. Thrown by the script
 * engine, the SQL model and the XMLA layer alike.
 */
public class OlapException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public OlapException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
