package MelroLor;

/*
 * Options of a statement writer.
 */
public class WriterSettings {

	public static final WriterSettings DEFAULT = new WriterSettings();

	public WriterSettings copy() {
		return new WriterSettings();
	}
}
