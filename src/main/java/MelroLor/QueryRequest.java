package MelroLor;

/*
 * A parsed SELECT: select list, FROM table (with its join chain), WHERE,
 * GROUP BY, HAVING, ORDER BY, DISTINCT and the row window (limit, offset;
 * 0 for none). The lists are never null.
 */
public class QueryRequest extends NestedStatement {

	private ObjectList<ColumnReference> columns;
	private Formatter table;
	private Expression where;
	private ObjectList<Expression> groupBy = new ObjectList<Expression>();
	private Expression having;
	private ObjectList<ResultColumn> orderBy = new ObjectList<ResultColumn>();
	private boolean distinct;
	private int limit;
	private int offset;
	private Object from;

	public QueryRequest(ObjectList<ColumnReference> columns, Formatter table) {
		this.columns = columns;
		this.table = table;
	}

	/**
	 * The full form: select list, FROM clause, WHERE, ORDER BY, GROUP BY,
	 * DISTINCT, FROM table, then five parts this model does not keep, and the
	 * row limit (null for none).
	 */
	public QueryRequest(ObjectList<ColumnReference> columns, Object from, Expression where, ObjectList<ResultColumn> orderBy,
			ObjectList<Expression> groupBy, boolean distinct, Formatter table, ObjectList<?> unused1, boolean unused2,
			Object unused3, Object unused4, boolean unused5, Integer limit) {
		this(columns, table);
		this.from = from;
		this.where = where;
		this.orderBy = orderBy == null ? this.orderBy : orderBy;
		this.groupBy = groupBy == null ? this.groupBy : groupBy;
		this.distinct = distinct;
		this.limit = limit == null ? 0 : limit;
	}

	@Override
	public void setColumns(ObjectList<ColumnReference> columns) {
		this.columns = columns;
	}

	/** The FROM clause as parsed, or null. */
	public Object getFrom() {
		return from;
	}

	/** The first join of the FROM chain, or null. */
	public JoinClause getJoins() {
		return table == null ? null : table.getJoin();
	}

	public boolean hasJoins() {
		return getJoins() != null;
	}

	@Override
	public ObjectList<ColumnReference> getColumns() {
		return columns;
	}

	/** The FROM table. */
	@Override
	public Formatter getTable() {
		return table;
	}

	/** The FROM or joined table with this alias or name, or null. */
	public Formatter getTable(String alias) {
		for (Formatter t = table; t != null; t = t.getJoin() == null ? null : t.getJoin().getTable()) {
			if (StringUtils.equalsIgnoreCase(alias, t.getAlias())) {
				return t;
			}
		}
		for (Formatter t = table; t != null; t = t.getJoin() == null ? null : t.getJoin().getTable()) {
			if (StringUtils.equalsIgnoreCase(alias, t.getName()) || StringUtils.equalsIgnoreCase(alias, t.getFullName())) {
				return t;
			}
		}
		return null;
	}

	public Expression getWhere() {
		return where;
	}

	public void setWhere(Expression where) {
		this.where = where;
	}

	public ObjectList<Expression> getGroupBy() {
		return groupBy;
	}

	public Expression getHaving() {
		return having;
	}

	public void setHaving(Expression having) {
		this.having = having;
	}

	public ObjectList<ResultColumn> getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(ObjectList<ResultColumn> orderBy) {
		this.orderBy = orderBy;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	/** Sets the row window: at most limit rows after skipping offset rows. */
	public void setLimit(int limit, int offset) {
		this.limit = limit;
		this.offset = offset;
	}

	public void setTable(Formatter table) {
		this.table = table;
	}

	/** Sets the FROM clause to a list of tables. */
	public void setMetadataList(ObjectList<Formatter> tables) {
		this.from = tables;
	}

	/** Sets the select list (items that are column references) and DISTINCT. */
	@SuppressWarnings("unchecked")
	public void setColumns(ObjectList<? extends Expression> columns, boolean distinct) {
		this.columns = (ObjectList<ColumnReference>) columns;
		this.distinct = distinct;
	}

	/** The outer select list of a rewrite: the columns by name. */
	public void setMeasures(ObjectList<AttributeRef> measures) {
		this.columns = new ObjectList<ColumnReference>();
		this.columns.addAll(measures);
	}

	/** Whether a rewrite may wrap the query: it reads a table, not a derived table. */
	public boolean isRewritable() {
		return table != null && table.getSubquery() == null;
	}

	/** Parts of the full constructor this model does not keep: none. */
	public ObjectList<Expression> getAxisOrder() {
		return null;
	}

	public boolean getHints() {
		return false;
	}

	/** The SELECT as SQL text, as the SQL writer writes it. */
	@Override
	public String toString() {
		return SqlWriter.create().select(this);
	}
}
