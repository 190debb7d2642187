package MelroLor;

import java.util.function.Supplier;

/*
 * The log of a task: a line is built only when its level (1 warning .. 5 verbose)
 * is within the verbosity, then written with its source to the program's log.
 */
public class TaskLog {

	private final LevelLogger logger;
	private final int verbosity;

	public TaskLog(LevelLogger logger, int verbosity) {
		this.logger = logger;
		this.verbosity = verbosity;
	}

	public void write(int level, LogSource source, Supplier<String> message) {
		if (level <= verbosity) {
			logger.log(level, source + message.get());
		}
	}
}
