package MelroLor;

/*
 * A table that can be put aside under its backup name and brought back.
 * state: 1 = the table is in place, 2 = it is backed up; a step runs only in its state.
 */
public abstract class TableOperationBase {

	protected DatabaseConnection connection;
	protected TaskLog log;
	protected int state = 1;

	protected TableOperationBase(DatabaseConnection connection, boolean keepTempTable, TaskLog log) {
		this.connection = connection;
		this.log = log;
	}

	protected boolean canRun(int state) {
		return this.state == state;
	}

	/** The backup of a table: the same catalog and schema, the name with "_backup". */
	protected Formatter getBackupTable(Formatter table) {
		return Formatter.builder(table.getCatalog(), table.getSchema(), table.getName() + "_backup").build();
	}

	public abstract void backup(Formatter table, TriggerInfo trigger) throws Exception;

	public abstract void restore(Formatter table) throws Exception;
}
