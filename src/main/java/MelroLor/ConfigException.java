package MelroLor;

/* A component setting that is unknown or has a wrong value. */
public class ConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigException(String message) {
		super(message);
	}
}
