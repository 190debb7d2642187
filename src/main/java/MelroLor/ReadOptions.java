package MelroLor;

/*
 * How rows are read from a result.
 */
public class ReadOptions {

	/** Rows fetched at a time; 0 = the driver's choice. */
	public int fetchSize;
}
