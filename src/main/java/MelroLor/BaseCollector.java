package MelroLor;

import java.util.Vector;

/*
 * Collects a result: its columns (M), rows (R) and messages, in the Vectors the
 * subclass keeps; B is the buffer its reader fills. Query and row events are for
 * the subclass to hand on.
 */
public abstract class BaseCollector<R, M, B> {

	protected Object callback;
	protected Object metadata;

	protected BaseCollector(Object callback, Object metadata, int flags) {
		this.callback = callback;
		this.metadata = metadata;
	}

	protected abstract B createBuffer();

	protected abstract Vector getColumns();

	protected abstract Vector getRows();

	protected abstract Vector getMessages();

	public void handleQuery(int what, int written, boolean[] buffer) {
	}

	public void handleEvent(int eventType, String eventID, String tableName, long autoID, String primaryKey, String databaseName, String eventDate) {
	}
}
