package MelroLor;

/*
 * A table reference of a FROM clause: catalog, schema, name, alias and the
 * join that follows it. Built with Formatter.builder(catalog, schema, name).
 */
public class Formatter {

	private String catalog;
	private String schema;
	private String name;
	private String alias;
	private JoinClause join;
	private BlockMarker subquery;
	private Formatter nested;
	private ObjectList<Expression> parameters;

	public static Builder builder(String catalog, String schema, String name) {
		return new Builder(catalog, schema, name);
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public JoinClause getJoin() {
		return join;
	}

	/** The name with its schema and catalog when set: catalog.schema.name. */
	public String getFullName() {
		return (StringUtils.isEmpty(catalog) ? "" : catalog + ".") + (StringUtils.isEmpty(schema) ? "" : schema + ".") + name;
	}

	/** The query of a derived table, or null for a named table. */
	public BlockMarker getSubquery() {
		return subquery;
	}

	/** The table a nested table source stands for, or null. */
	public Formatter getNested() {
		return nested;
	}

	/** The arguments of a table-valued function, or null. */
	public ObjectList<Expression> getParameters() {
		return parameters;
	}

	/** A key unique to the table: catalog.schema.name. */
	public String getKey() {
		return (catalog == null ? "" : catalog) + "." + (schema == null ? "" : schema) + "." + name;
	}

	public static class Builder {

		private final Formatter table = new Formatter();

		Builder(String catalog, String schema, String name) {
			table.catalog = catalog;
			table.schema = schema;
			table.name = name;
		}

		public Builder withAlias(String alias) {
			table.alias = alias;
			return this;
		}

		public Builder withJoin(JoinClause join) {
			table.join = join;
			return this;
		}

		public Builder withSubquery(BlockMarker subquery) {
			table.subquery = subquery;
			return this;
		}

		public Builder withNested(Formatter nested) {
			table.nested = nested;
			return this;
		}

		public Builder withParameters(ObjectList<Expression> parameters) {
			table.parameters = parameters;
			return this;
		}

		public Formatter build() {
			return table;
		}
	}

	/** The name as written for users: the set parts joined by dots. */
	public String getDisplayName() {
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { catalog, schema, name }) {
			if (!StringUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? "." : "").append(part);
			}
		}
		return text.toString();
	}
}
