package MelroLor;

/*
 * A load plan: the columns, the target table and the job options a data
 * source settled for one load.
 */
public class mwb {

	public final rob columns;
	public final Formatter table;
	public final OpContext options;

	public mwb(rob columns, Formatter table, OpContext options) {
		this.columns = columns;
		this.table = table;
		this.options = options;
	}
}
