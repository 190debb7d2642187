package MelroLor;

/*
 * Where the items a script pushes go.
 */
public interface ResultWriter {
	void initialize(ExecutionContext context) throws OlapException;

	void writeRow(ExecutionContext context, Variables item) throws OlapException;
}
