package MelroLor;

/*
 * A SQL request: its text, its parameters, its kind and the parsed statement
 * it was written from.
 */
public class RequestHolder {

	private String text;
	private final ParameterList parameters;
	private final StatementType type;
	private SqlStatement value;

	public RequestHolder(String text, ParameterList parameters, StatementType type) {
		this.text = text;
		this.parameters = parameters;
		this.type = type;
	}

	/** A request for a statement (a SELECT for a QueryRequest); its text, when asked for, is the statement written as SQL. */
	public RequestHolder(SqlStatement statement) {
		this(null, null, statement instanceof QueryRequest ? StatementType.SELECT : StatementType.UNKNOWN);
		this.value = statement;
	}

	public static RequestHolder of(String text) {
		return new RequestHolder(text, null, StatementType.UNKNOWN);
	}

	public String getText() {
		if (text == null && value != null) {
			try {
				text = SqlWriter.create().append(value).toSql();
			} catch (Exception e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ParameterList getParameters() {
		return parameters;
	}

	public StatementType getType() {
		return type;
	}

	public SqlStatement getValue() {
		return value;
	}

	/** The row window (getLimit, getOffset) of the request: its SELECT's. */
	public QueryRequest getRange() {
		return (QueryRequest) value;
	}

	/** The statement the filters of the request are applied to. */
	public SqlStatement getFilter() {
		return value;
	}
}
