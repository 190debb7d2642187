package MelroLor;

/*
 * Receives the ordinals of each cell value a CallbackAdapter is told about.
 */
public interface ValueSink {

	void valueReceived(long sourceOrdinal, int axisOrTupleOrdinal);
}
