package MelroLor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/*
 * Metadata look-ups of the SQL translators.
 */
public final class AccessChecker {

	private AccessChecker() {
	}

	/**
	 * The columns of one model table, from the columns job run on the
	 * connection for the table: the SAP BW one (SapMeasuresRowset, as sys_tablecolumns lists them),
	 * or with QueryMode=DAX OlapColumnBuilder, which hands over to
	 * DaxMetadataReader. An empty catalog or schema matches any. Throws when
	 * the table has no columns there.
	 */
	public static DimensionIndex fetchColumns(ConnectionProperties connection, String catalog, String schema, String table) throws OlapException {
		ArrayList<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
		MetadataRow input = new MetadataRow();
		input.put("catalogname", catalog);
		input.put("schemaname", schema);
		input.put("tablename", table);
		Request request = new Request(input, connection);
		(MetadataBase.isDaxMode(connection) ? new OlapColumnBuilder() : new SapMeasuresRowset()).execute(request);
		for (Map<String, String> row : MetadataRow.toMaps(request.getRows())) {
			if (isTable(row, catalog, schema, table)) {
				columns.add(new ColumnMetadata(row));
			}
		}
		if (columns.isEmpty()) {
			throw ErrorFactory.create("MetadataException", "Table ''{0}'' was not found.", new Object[] { table });
		}
		return new DimensionIndex(columns);
	}

	/** What an operand of a comparison is: a column, one value, a value list. */
	public enum Kind {
		COLUMN, VALUE, LIST
	}

	/**
	 * The table descriptor of one model table, from the tables job run on the
	 * connection (ConnectionProperties.getCubeDescriptors). When none matches:
	 * an error if required, else
	 * null. The meaning of the last flag is not known (every caller passes
	 * false); it is not used.
	 */
	public static CubeInfo fetchCube(ConnectionProperties connection, String catalog, String schema, String table, boolean required, boolean flag) throws OlapException {
		if (!StringUtils.isEmpty(table)) {
			try {
				for (CubeInfo cube : connection.getCubeDescriptors(catalog, schema, table))
					return cube;
			} catch (Exception ex) {
				throw ErrorFactory.wrap(ex);
			}
		}
		if (required) {
			throw ErrorFactory.create("MetadataException", "Table ''{0}'' was not found.", new Object[] { table });
		}
		return null;
	}

	/**
	 * Examines "x op y": finds the side that is a column of the index and fills
	 * column (member, value = the member's property propertyKey, kind COLUMN);
	 * fills value from the other side (a literal: VALUE with its text; an IN
	 * list of literals: LIST with values; a column: COLUMN with its name).
	 * True when one column is compared with literal values.
	 */
	public static boolean analyzeComparison(CallExpression comparison, FilterContext column, FilterContext value, DimensionIndex index, ComparisonOperator operator, String propertyKey) {
		Expression other = comparison.getRight();
		ColumnMetadata member = findMember(comparison.getLeft(), index);
		if (member == null) {
			other = comparison.getLeft();
			member = findMember(comparison.getRight(), index);
		}
		if (member == null) {
			return false;
		}
		column.member = member;
		column.value = member.getProperty(propertyKey);
		column.kind = Kind.COLUMN;
		if (other instanceof AttributeRef) {
			value.kind = Kind.COLUMN;
			value.value = ((AttributeRef)other).getName();
			return false;
		}
		if (other instanceof Element) {
			value.kind = Kind.VALUE;
			value.value = ((Element)other).getValue().asString(null);
			return true;
		}
		if (!(other instanceof ArrayExpression)) {
			return false;
		}
		value.kind = Kind.LIST;
		for (Expression item : ((ArrayExpression)other).getValues()) {
			if (!(item instanceof Element)) {
				return false;
			}
			value.values.add(((Element)item).getValue().asString(null));
		}
		return true;
	}

	private static ColumnMetadata findMember(Expression expression, DimensionIndex index) {
		if (index == null || !(expression instanceof AttributeRef) || expression instanceof WildcardMember) {
			return null;
		}
		return index.findColumn(((AttributeRef)expression).getName());
	}

	/** The HTTP time-out in seconds of the request's connection: its Timeout setting, 60 without one. */
	public static int forRequest(Request request) {
		ConnectionProperties connection = (ConnectionProperties) request.getAttribute("connection");
		return connection == null ? 60 : connection.getInt("Timeout", 60);
	}

	/** False once the request has committed the rows its MaxRows input asks for (none: no limit). */
	public static boolean isAllowed(Request request) {
		String max = StringUtils.qualifiedName(request.getValue("maxrows"), "0").trim();
		return !max.matches("\\d{1,9}") || Integer.parseInt(max) == 0 || request.getRowCount() < Integer.parseInt(max);
	}

	/** True when statements pass through to the server as MDX: the connection's UseMDX setting. */
	public static boolean isPassThrough(ConnectionProperties connection, ParsedStatement statement) {
		return connection.getBoolean("UseMDX", false);
	}

	/** The statement text with each "?" replaced by the next parameter's value. */
	public static String bindParameters(String text, ParameterList parameters) {
		StringBuilder out = new StringBuilder();
		int next = 0;
		for (char c : text.toCharArray())
			out.append(c == '?' && next < parameters.size() ? parameters.get(next++).getValue() : String.valueOf(c));
		return out.toString();
	}

	/** True for a row of the table; an empty catalog or schema matches any. */
	private static boolean isTable(Map<String, String> row, String catalog, String schema, String table) {
		return StringUtils.equalsIgnoreCase(table, row.get("TableName")) && matches(catalog, row.get("BaseCatalogName"))
				&& matches(schema, row.get("BaseSchemaName"));
	}

	private static boolean matches(String wanted, String value) {
		return StringUtils.isEmpty(wanted) || StringUtils.equalsIgnoreCase(wanted, value);
	}
	/** The properties of a connection string k=v;k=v;... (keys as written). */
	public static Hashtable<String, String> parseConnectionString(String text) {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		for (String part : text.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				properties.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		}
		return properties;
	}
}
