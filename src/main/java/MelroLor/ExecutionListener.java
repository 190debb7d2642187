package MelroLor;

/*
 * Hooks at the start and the end of a script run.
 */
public interface ExecutionListener {
	void onStart(ExecutionContext context, Variables pageVariables) throws OlapException;

	void onFinish(ExecutionContext context) throws OlapException;
}
