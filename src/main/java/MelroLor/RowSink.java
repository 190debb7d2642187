package MelroLor;

/*
 * Takes the output rows of an op, one at a time.
 */
public interface RowSink {
	void row(Variables row) throws OlapException;
}
