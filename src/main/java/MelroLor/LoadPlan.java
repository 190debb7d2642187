package MelroLor;

/*
 * A load plan: the columns, the target table and the job options a data
 * source settled for one load.
 */
public class LoadPlan {

	public final LoadColumns columns;
	public final Formatter table;
	public final OpContext options;

	public LoadPlan(LoadColumns columns, Formatter table, OpContext options) {
		this.columns = columns;
		this.table = table;
		this.options = options;
	}
}
