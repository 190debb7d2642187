package MelroLor;

/*
 * Options of a load or replication job: flag bits (32 = alter column types,
 * 16 = alter column sizes), the rows-backup mode and the job's key columns.
 */
public class OpContext implements Cloneable {

	public int flags;
	/** Rows-backup mode; 0 = off. */
	public int rowsBackupMode;
	/** Key columns named by the job; null = the table's own keys. */
	public String[] keyColumns;

	/** A copy the caller may change. */
	public OpContext copy() {
		try {
			return (OpContext) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether all bits of flag are set. */
	public boolean hasFlags(int flag) {
		return (flags & flag) == flag;
	}
}
