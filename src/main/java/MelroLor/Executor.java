package MelroLor;

/*
 * One op of the scripts: runs on the call's input item and hands each output
 * row to the calling tag. Areas register their classes in OperationRegistry.
 */
public interface Executor {
	void run(Variables input, ExecutionContext context, RowSink rows) throws OlapException;

	// Extra channel elements the op adds to an RSS response.
	default String getChannelXml() {
		return "";
	}
}
