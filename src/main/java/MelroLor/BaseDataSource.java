package MelroLor;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/*
 * A data source reached through a JDBC driver. It loads the driver by class
 * name (connection property DriverClass) and connects with the URL it builds
 * from the connection properties (default: property URL); reads catalogs,
 * schemas, tables and columns; runs SQL; quotes names; maps types; logs.
 * Subclasses adapt it to one database, mostly through the temp-table steps
 * of a load (create the temp table, merge it into the target).
 */
public class BaseDataSource implements QueryEngine {

	protected final ConnectionProperties connection;
	protected ConnectionSettings settings;
	protected java.sql.Connection jdbcConnection;
	/** Calendar timestamps are read with. */
	protected Calendar calendar = Calendar.getInstance();
	protected RequestInterceptor interceptor;
	protected LoggerProvider loggerProvider = new LoggerProvider();
	protected Object executionContext;
	private JdbcDriver driver;

	public BaseDataSource(ConnectionProperties connection) {
		this.connection = connection;
	}

	public ConnectionSettings getConnectionProperties() {
		if (settings == null) {
			settings = new ConnectionSettings();
		}
		return settings;
	}

	// ---- connecting

	public void ensureConnected() throws Exception {
		if (jdbcConnection != null) {
			return;
		}
		HashMap<String, String> properties = connection.getProperties();
		String url = buildUrl(properties);
		driver = loadDriver(getDriverClassName(), url, properties);
		Properties info = new Properties();
		info.putAll(properties);
		log(StringUtils.format("Connecting to {0} with {1}", url, driver.getClassName()), 4);
		jdbcConnection = driver.connect(url, info);
		if (jdbcConnection == null) {
			throw DataAccessErrors.create(getSourceName(), "The driver {0} does not accept the URL '{1}'.", new Object[] { driver.getClassName(), url });
		}
	}

	/** The JDBC URL built from the connection properties. */
	protected String buildUrl(HashMap<String, String> properties) throws Exception {
		return properties.get("URL");
	}

	public String getDriverClassName() {
		return connection.getProperty("DriverClass");
	}

	protected JdbcDriver loadDriver(String name, String url, HashMap<String, String> properties) throws Exception {
		if (StringUtils.isEmpty(name)) {
			throw DataAccessErrors.create(getSourceName(), "No driver class is set for {0}.", new Object[] { url });
		}
		return JdbcDriver.forName(name);
	}

	public ServerInfo getServerInfo() throws Exception {
		ensureConnected();
		return new ServerInfo(driver.getMajorVersion());
	}

	/** The id of the connection, for log lines. */
	public String getConnectionId() {
		return connection.getProperty("ConnectionId");
	}

	public String getSourceName() {
		return getClass().getSimpleName();
	}

	/** The engine that translates statements in place of this source; none by default. */
	public QueryEngine getQueryEngine() {
		return null;
	}

	/** The part of a URL after the first of the prefixes it starts with. */
	protected String stripUrlPrefix(String url, String[] prefixes) {
		for (String prefix : prefixes) {
			if (StringUtils.startsWith(url, prefix, true)) {
				return url.substring(prefix.length());
			}
		}
		return url;
	}

	/** The properties of a URL of the form prefix k=v;k=v;... */
	protected Hashtable parseUrlProperties(String url) throws Exception {
		return AccessChecker.parseConnectionString(stripUrlPrefix(url, new String[] { "jdbc:" }));
	}

	// ---- metadata

	public CatalogInfo[] getCatalogs() throws Exception {
		ensureConnected();
		List<CatalogInfo> result = new ArrayList<CatalogInfo>();
		try (ResultSet rows = jdbcConnection.getMetaData().getCatalogs()) {
			while (rows.next()) {
				result.add(new CatalogInfo(rows.getString("TABLE_CAT"), null));
			}
		}
		return result.toArray(new CatalogInfo[0]);
	}

	public SchemaInfo[] getSchemas(String catalog) throws Exception {
		ensureConnected();
		List<SchemaInfo> result = new ArrayList<SchemaInfo>();
		try (ResultSet rows = jdbcConnection.getMetaData().getSchemas(catalog, null)) {
			while (rows.next()) {
				result.add(new SchemaInfo(rows.getString("TABLE_CATALOG"), rows.getString("TABLE_SCHEM"), null));
			}
		}
		return result.toArray(new SchemaInfo[0]);
	}

	/** The name of the only schema, or null when there are real schemas. */
	public String getSingleSchemaName() {
		return null;
	}

	/** Tables (and views when types is null or names VIEW) matching the pattern. */
	public CubeInfo[] getTables(String catalog, String schema, String pattern, String[] types) throws Exception {
		ensureConnected();
		List<CubeInfo> result = new ArrayList<CubeInfo>();
		for (String type : types == null ? new String[] { "TABLE", "VIEW" } : types) {
			for (CubeInfo cube : getTablesOrViews(catalog, schema, pattern, "TABLE".equalsIgnoreCase(type))) {
				result.add(cube);
			}
		}
		return result.toArray(new CubeInfo[0]);
	}

	protected CubeInfo[] getTablesOrViews(String catalog, String schema, String pattern, boolean isTable) throws Exception {
		return readTables(new MetadataRows(jdbcConnection.getMetaData().getTables(catalog, schema, pattern, new String[] { isTable ? "TABLE" : "VIEW" })), catalog, schema, isTable);
	}

	protected CubeInfo[] readTables(MetadataRows rows, String catalog, String schema, boolean isTable) throws Exception {
		List<CubeInfo> result = new ArrayList<CubeInfo>();
		try {
			while (rows.next()) {
				result.add(new CubeInfo(getCatalogOf(rows), getSchemaOf(rows), rows.getString("TABLE_NAME"), isTable ? "TABLE" : "VIEW"));
			}
		} finally {
			rows.close();
		}
		return result.toArray(new CubeInfo[0]);
	}

	/** The catalog of a metadata row. */
	protected String getCatalogOf(MetadataRows rows) throws Exception {
		return rows.getString("TABLE_CAT");
	}

	/** The schema of a metadata row. */
	protected String getSchemaOf(MetadataRows rows) throws Exception {
		return rows.getString("TABLE_SCHEM");
	}

	public ColumnMetadata[] getColumnMetadata(String catalog, String schema, String table, String pattern) throws Exception {
		ensureConnected();
		log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", catalog, schema, table), 2);
		List<String> keys = getKeyColumns(catalog, schema, table);
		return readColumnMetadata(new MetadataRows(jdbcConnection.getMetaData().getColumns(catalog, schema, table, pattern)), keys, catalog, schema, table);
	}

	/** The key columns of a table. */
	List<String> getKeyColumns(String catalog, String schema, String table) throws Exception {
		List<String> keys = new ArrayList<String>();
		try (ResultSet rows = jdbcConnection.getMetaData().getPrimaryKeys(catalog, schema, table)) {
			while (rows.next()) {
				keys.add(rows.getString("COLUMN_NAME"));
			}
		}
		return keys;
	}

	protected ColumnMetadata[] readColumnMetadata(MetadataRows rows, List<String> keys, String catalog, String schema, String table) throws Exception {
		List<ColumnMetadata> result = new ArrayList<ColumnMetadata>();
		try {
			while (rows.next()) {
				String name = rows.getString("COLUMN_NAME");
				String typeName = rows.getString("TYPE_NAME");
				int type = mapJdbcType(typeName, normalizeTypeCode(rows.getInt("DATA_TYPE")));
				int size = rows.getInt("COLUMN_SIZE");
				List<String> properties = new ArrayList<String>();
				properties.add("SystemDataType");
				properties.add(typeName);
				result.add(new ColumnMetadata(rows.getInt("ORDINAL_POSITION"), getCatalogOf(rows), getSchemaOf(rows), rows.getString("TABLE_NAME"), name, type, 0, size, size,
						rows.getInt("DECIMAL_DIGITS"), false, true, false, rows.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, false, keys.contains(name),
						"YES".equals(rows.getString("IS_AUTOINCREMENT")), rows.getString("REMARKS"), null, properties));
			}
		} finally {
			rows.close();
		}
		return result.toArray(new ColumnMetadata[0]);
	}

	// ---- types

	/** The types of the data source, as DataTypeInfo. */
	protected Vector getTypeInfo() throws Exception {
		return new Vector();
	}

	/** The type code a driver's code stands for. */
	protected int normalizeTypeCode(int code) {
		return code;
	}

	protected int mapJdbcType(String typeName, int code) {
		return code;
	}

	/** The code a column of the given type is created with. */
	protected int getCreateTypeCode(int code) {
		return code;
	}

	/** A value as the data source stores it (mode bit 1: null for a value out of range). */
	public Object toStoredValue(Object value, int columnType, int mode) throws Exception {
		return value;
	}

	/** A value of a result column of the given type. */
	protected Object readValue(ResultSet rows, int column, int type) throws Exception {
		return rows.getObject(column);
	}

	protected Object readTimestamp(ResultSet rows, int column, Calendar calendar) throws Exception {
		return rows.getTimestamp(column, calendar);
	}

	// ---- SQL text

	/** Quoting and parameter rules. */
	public QuotingRules getQuotingRules() {
		return new QuotingRules("\"%s\"", "?", false, false, false, false, false);
	}

	@Override
	public String quoteColumn(String column) {
		return getQuotingRules().quote(column);
	}

	/** catalog.schema.name with each set part quoted; a single-schema source uses the name alone. */
	@Override
	public String quoteTable(Formatter table) {
		StringBuilder text = new StringBuilder();
		for (String part : getSingleSchemaName() != null ? new String[] { table.getName() } : new String[] { table.getCatalog(), table.getSchema(), table.getName() }) {
			if (!StringUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? "." : "").append(quoteColumn(part));
			}
		}
		return text.toString();
	}

	/** A name without one pair of the quotes getQuotingRules() writes, or of double quotes, around it. */
	public String normalizeIdentifier(String name) {
		String format = getQuotingRules().quoteFormat;
		String[] quotes = { format.substring(0, format.indexOf("%s")), format.substring(format.indexOf("%s") + 2) };
		for (String[] q : new String[][] { quotes, { "\"", "\"" } }) {
			if (name != null && !q[0].isEmpty() && name.length() >= q[0].length() + q[1].length() && name.startsWith(q[0]) && name.endsWith(q[1])) {
				return name.substring(q[0].length(), name.length() - q[1].length());
			}
		}
		return name;
	}

	/** The SQL returning the identity value last generated for a column; null when there is none. */
	protected String getIdentitySql(String schema, String catalog, String table, String column) throws Exception {
		return null;
	}

	public String translateCommand(SqlStatement statement) throws Exception {
		QueryEngine engine = getQueryEngine();
		if (engine != null) {
			return engine.translateQuery(statement);
		}
		RequestHolder request = new RequestHolder(statement);
		if (interceptor != null) {
			interceptor.intercept(request);
		}
		return request.getText();
	}

	@Override
	public String translateQuery(SqlStatement statement) throws Exception {
		return translateCommand(statement);
	}

	// ---- running SQL

	@Override
	public ResultSetHandle execute(ExecutionRequest request) throws Exception {
		return execute(request, request.getRequest().getParameters(), 0);
	}

	/** Runs a request; maxRows 0 = all rows. */
	public ResultSetHandle execute(ExecutionRequest request, ParameterList parameters, int maxRows) throws Exception {
		ensureConnected();
		String sql = request.getSql();
		log(sql, 4);
		Statement statement = null;
		boolean hasRows;
		try {
			if (parameters == null || parameters.isEmpty()) {
				statement = jdbcConnection.createStatement();
				applyFetchSize(statement, 0);
				statement.setMaxRows(maxRows);
				hasRows = statement.execute(sql);
			} else {
				PreparedStatement prepared = jdbcConnection.prepareStatement(sql);
				statement = prepared;
				for (int n = 0; n < parameters.size(); n++) {
					prepared.setString(n + 1, parameters.get(n).getValue());
				}
				applyFetchSize(statement, 0);
				statement.setMaxRows(maxRows);
				hasRows = prepared.execute();
			}
		} catch (Exception e) {
			// no handle is made: the statement is closed here
			if (statement != null) {
				statement.close();
			}
			throw e;
		}
		return new ResultSetHandle(statement, hasRows ? statement.getResultSet() : null);
	}

	/** Runs a request for the given execution context; the SQL goes to the driver as given. */
	public ResultSetHandle executeWithContext(ExecutionRequest request, ParameterList parameters, int maxRows, Object context, boolean nativeSql) throws Exception {
		return execute(request, parameters, maxRows);
	}

	/** Sets a statement's fetch size (0 = the driver's choice). */
	public void applyFetchSize(Statement statement, int fetchSize) throws Exception {
		if (fetchSize > 0) {
			statement.setFetchSize(fetchSize);
		}
	}

	@Override
	public RowReader openReader(ResultSetHandle result, ReadOptions options, int maxRows) throws Exception {
		if (result.getResultSet() != null && options.fetchSize > 0) {
			result.getResultSet().setFetchSize(options.fetchSize);
		}
		return new RowReader(this, result.getResultSet(), maxRows);
	}

	/** Rows of a query with parameters, read by column name. */
	public ResultReader executeQuery(String sql, ParameterList parameters) throws Exception {
		ResultSetHandle result = execute(new ExecutionRequest(new RequestHolder(sql, parameters, StatementType.SELECT), 1), parameters, 0);
		if (result.getResultSet().getStatement() != null) {
			result.getResultSet().getStatement().closeOnCompletion();
		}
		return new ResultReader(result.getResultSet());
	}

	// ---- loads

	/** The load plan for the columns of a table, with the job's options. */
	public LoadPlan createLoadPlan(LoadColumns columns, Formatter table, OpContext options) throws Exception {
		return new LoadPlan(columns, table, options);
	}

	protected TempTableHelper createTempTableHelper() {
		return new TempTableHelper(this, false, false);
	}

	protected ColumnAlterer createColumnAlterer() {
		return null;
	}

	/** The temp-table kind written after CREATE. */
	public String getTempTableType(boolean cacheTempTable) throws Exception {
		return "TEMPORARY";
	}

	/** Creates the temp table of a load as a copy of the columns of the data table. */
	public Formatter createTempTable(Formatter dataTable, Formatter tempTable, boolean dropFirst, OpContext context) throws Exception {
		TempTableCreator.create(this, tempTable, getColumnMetadata(dataTable.getCatalog(), dataTable.getSchema(), dataTable.getName(), null), getTempTableType(dropFirst), null, context);
		return tempTable;
	}

	public void mergeTempTable(Formatter tempTable, Formatter dataTable, OpContext context) throws Exception {
		throw DataAccessErrors.create(getSourceName(), "Merging a temp table is not supported.", null);
	}

	/** The catalog name of a load target. */
	protected TargetCatalog getTargetCatalog(String catalog, String schema, HashMap<String, String> options) throws Exception {
		return new TargetCatalog(catalog);
	}

	/** The writer of bound values. */
	protected ValueWriter getValueWriter() {
		return new JdbcValueWriter();
	}

	// ---- log

	public void log(String message, int level) {
		loggerProvider.getLogger().log(level, message);
	}

	public void log(int level, String template, Object[] args) {
		log(StringUtils.format(template, args), level);
	}

	public void log(int level, LogSource source, String template, Object[] args) {
		log(source + StringUtils.format(template, args), level);
	}
}
