package MelroLor;

import java.util.ArrayList;
import java.util.Hashtable;

/*
 * The context a command runs in: its input values (a row), attributes (the
 * connection, rename maps ...), the current output row and where committed rows
 * go. A command runs another on a sub-request whose inputs are a property row and
 * whose attributes fall back to the caller's; the sub-request either hands each
 * committed row to a listener (the row being the caller's current output row) or
 * collects them.
 */
public class Request {
	private final MetadataRow input;
	private final Request parent;
	private final Hashtable<String, Object> attributes = new Hashtable<>();
	private final RestrictionAware listener;
	private final RowSink sink;
	private final ArrayList<MetadataRow> committed = new ArrayList<>();
	private MetadataRow row = new MetadataRow();
	private int rowCount;
	boolean complete;

	// An op call of a script: the input item's values are both the inputs and the connection settings.
	public Request(Variables item, ExecutionContext context, RowSink rows) {
		this(new MetadataRow(), null, null, rows);
		attributes.putAll(context.attributes);
		ConnectionProperties connection = new ConnectionProperties();
		for (String name : item.getNames("*")) {
			input.put(name, item.getValue(name));
			connection.setOrRemoveProperty(name, item.getValue(name));
		}
		attributes.put("connection", connection);
	}

	// A request on the inputs and connection given; committed rows are collected (getRows).
	public Request(MetadataRow input, ConnectionProperties connection) {
		this(input, null, null, null);
		attributes.put("connection", connection);
	}

	private Request(MetadataRow input, Request parent, RestrictionAware listener, RowSink sink) {
		this.input = input;
		this.parent = parent;
		this.listener = listener;
		this.sink = sink;
	}

	// The input row.
	public MetadataRow getInput() {
		return input;
	}

	public String getValue(String name) {
		return input.getValue(name);
	}

	// The index-th value of an indexed input (MetadataRow.setIndexedProperty).
	public String getValue(String name, int index) {
		return input.getIndexedProperty(name, index);
	}

	public int getValueCount(String name) {
		int count = 0;
		while (getValue(name, count) != null)
			count++;
		return count;
	}

	public Object getAttribute(String name) {
		Object value = attributes.get(name);
		return value == null && parent != null ? parent.getAttribute(name) : value;
	}

	// Sets an attribute; null removes it (the parent's value shows again).
	public void setProperty(String name, Object value) {
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	// The XMLA endpoint: the connection's Url setting.
	public String getUrl() {
		return ((ConnectionProperties) getAttribute("connection")).getProperty("Url");
	}

	public MetadataRow getRow() {
		return listener != null ? parent.getRow() : row;
	}

	// A new row, not part of the output.
	public MetadataRow createRow() {
		return new MetadataRow();
	}

	public void setParameter(String name, String value) {
		getRow().put(name, value);
	}

	public void commitRow() throws OlapException {
		rowCount++;
		if (listener != null) {
			listener.processRow(getRow());
			resetRow(); // a row the listener did not commit does not leak into the next
			return;
		}
		if (sink != null)
			sink.row(row.toVariables());
		else
			committed.add(row);
		row = new MetadataRow();
	}

	private void resetRow() {
		if (listener != null)
			parent.resetRow();
		else
			row = new MetadataRow();
	}

	public int getRowCount() {
		return rowCount;
	}

	// The rows committed so far when there is neither listener nor sink.
	public ArrayList<MetadataRow> getRows() {
		return committed;
	}

	// Runs a command on the property row, each row it commits handed to the listener.
	public void execute(CatalogAware command, MetadataRow properties, RestrictionAware listener) throws OlapException {
		command.execute(new Request(properties, this, listener, null));
	}

	// Runs a command on the property row and returns the rows it committed.
	public MetadataRow[] query(CatalogAware command, MetadataRow properties) throws OlapException {
		Request sub = new Request(properties, this, null, null);
		command.execute(sub);
		return sub.committed.toArray(new MetadataRow[0]);
	}

	// Runs a command on the property row; a cursor over the rows it committed.
	public Rowset execute(CatalogAware command, MetadataRow properties) throws OlapException {
		return new Rowset(query(command, properties));
	}

	// The result's columns: addColumn writes a schema row (@isschema) naming one.
	public Request getResultSchema() {
		return this;
	}

	public void addColumn(String name) throws OlapException {
		getRow().setActive(false);
		setParameter("@isschema", "true");
		setParameter("ColumnName", name);
		commitRow();
	}

	// Marks the request answered.
	public void finish() {
		complete = true;
	}

	// Whether the request has been answered.
	public boolean isComplete() {
		return complete;
	}

	private Restrictions restrictions;

	// The filters on the output rows.
	public Restrictions getRestrictions() {
		if (restrictions == null)
			restrictions = new Restrictions(this);
		return restrictions;
	}
}
