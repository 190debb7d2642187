package MelroLor;

/*
 * The database filter of a request, in a mode (1: one database, 3: a named
 * database of several). What it changes is not known: the statement is left
 * unchanged.
 */
public class DatabaseCommand extends Command {

	public DatabaseCommand(Command parent, int mode) {
	}

	public void setDatabase(String database) {
	}

	@Override
	public void execute(SqlStatement statement, Context context, Options options) {
	}
}
