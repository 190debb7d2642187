package MelroLor;

/*
 * A command run over a statement.
 */
public abstract class Command {

	public abstract void execute(SqlStatement statement, Context context, Options options);
}
