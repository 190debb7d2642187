package MelroLor;

import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * The program's log; levels 1 (warning) to 5 (verbose) go to java.util.logging.
 */
public class LevelLogger {

	private static final Level[] LEVELS = { Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER };

	private final Logger logger;

	public LevelLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public void log(int level, String message) {
		logger.log(LEVELS[Math.max(0, Math.min(level, 5))], message);
	}
}
