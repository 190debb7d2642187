package MelroLor;

/*
 * Hands a data source its logger.
 */
public class LoggerProvider {

	private final Logger2 logger = new Logger2("MelroLor.data");

	public Logger2 getLogger() {
		return logger;
	}
}
