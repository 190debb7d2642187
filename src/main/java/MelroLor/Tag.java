package MelroLor;

/*
 * A built script statement, run against the state of one script run.
 */
public interface Tag {
	void execute(ExecutionContext context) throws OlapException;
}
