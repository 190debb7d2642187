package MelroLor;

/*
 * Hands a data source its logger.
 */
public class LoggerProvider {

	private final LevelLogger logger = new LevelLogger("MelroLor.data");

	public LevelLogger getLogger() {
		return logger;
	}
}
