package MelroLor;

import java.util.Vector;

public class RowCollector extends BaseCollector<RowRecord, Object, RowBuffer>
{
  private Vector columns = new Vector();
  private Vector rows = new Vector();
  private Vector messages = new Vector();
  private RowListener listener = null;

  public RowCollector(Object callback, Object metadata) {
    super(callback, metadata, 0);

    if ((callback instanceof RowListener))
    {
      this.listener = ((RowListener)callback);
    }
  }

  @Override
  protected RowBuffer createBuffer() {
    return new RowBuffer();
  }

  @Override
  protected Vector getColumns() {
    if (this.columns == null) this.columns = new Vector();
    return this.columns;
  }

  @Override
  protected Vector getRows() {
    if (this.rows == null) this.rows = new Vector();
    return this.rows;
  }

  @Override
  protected Vector getMessages() {
    if (this.messages == null) this.messages = new Vector();
    return this.messages;
  }

  @Override
  public void handleQuery(int what, int written, boolean[] buffer) {
    if (this.listener != null)
      this.listener.handleQuery(what, written, buffer);
  }

  @Override
  public void handleEvent(int eventType, String eventID, String tableName, long autoID, String primaryKey, String databaseName, String eventDate) {
    if (this.listener != null)
      this.listener.handleEvent(eventType, eventID, tableName, autoID, primaryKey, databaseName, eventDate);
  }
}
