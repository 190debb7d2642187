/*
 * Adapts the base data source to one database: it forces temp-table use, creates global temporary
 * tables that copy a target table's columns, merges them back into the target with a generated
 * MERGE statement, translates statements to SQL, alters column types and lists the supported
 * column types. The temp-table path runs in order: createTempTable reads the data table's columns
 * and builds the temp table through TempTableCreator, then mergeTempTable reads the temp table's
 * columns and hands them to executeMerge. The merge depends on the temp table already existing,
 * because its column list comes from that table's metadata. Failures in both steps are rewrapped
 * by DataAccessErrors with the source name and the table names.
 */
package MelroLor;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

/**
 * Connection for one database type, layered on BaseDataSource; most SQL here is built as text and
 * run through the inherited execute path or a QueryEngine.
 */
public class TeradataConnection extends BaseDataSource {

  /**
   * Creates a connection instance.
   */
  public TeradataConnection(ConnectionProperties info)
  {
    super(info);
  }

  /**
   * Gets the connection settings, with temp tables enabled.
   */
  @Override
  public ConnectionSettings getConnectionProperties()
  {
    // Starts from the base settings and overrides a single flag, so temp tables are turned on
    // whatever the base configuration says.
    ConnectionSettings settings = super.getConnectionProperties();

    settings.useTempTables = true;
    
    return settings;
  }

  /**
   * Creates the temp table helper.
   */
  @Override
  protected TempTableHelper createTempTableHelper()
  {
    return new TempTableHelper(this, false, true);
  }

  /**
   * Creates a temp table for the target table.
   */
  @Override
  public Formatter createTempTable(
      Formatter dataTable, 
      Formatter tempParent,
      boolean dropForExecution,
      OpContext context)
      throws Exception
  {
    // Each name part of the parent is normalized separately, so the temp table has the parent's
    // catalog, schema and name in normalized form rather than a new generated name.
    String name = normalizeIdentifier(tempParent.getName());
    Formatter tempTable = Formatter.builder(
        normalizeIdentifier(tempParent.getCatalog()),
        normalizeIdentifier(tempParent.getSchema()),
        name).build();

    // Drops an existing temp table first; a failure is only logged.
    if (dropForExecution)
    {
      // The display name is used both in the DROP text and in the log message, so the logged name
      // matches the statement that was sent.
      String tempName = tempTable.getDisplayName();
      // Produces text such as "DROP TABLE <display name> ALL" by filling placeholder {0}.
      String dropQuery = StringUtils.format("DROP TABLE {0} ALL", tempName);
      RequestHolder request = new RequestHolder(dropQuery, null, StatementType.UNKNOWN);
      try
      {
        // Any exception from the drop is caught below and logged at level 2, so creation goes on
        // even when the drop fails.
        execute(new ExecutionRequest(request, 1), null, 0);
      }
      catch (Exception ex)
      {
        log(2, "Unable to drop the temp table[{0}], error: {1}",
            new Object[] {tempName, StringUtils.getErrorMessage(ex)});
      }
    }

    try
    {
      // These checks run after the optional drop; the exception thrown here is caught by the outer
      // catch and reported through DataAccessErrors like any other creation failure.
      if (dataTable == null
          || StringUtils.isEmpty(dataTable.getName())
          || tempTable == null
          || StringUtils.isEmpty(tempTable.getName()))
      {
        throw new Exception("Lack of the original table name or temp table name.");
      }

      // Columns come from the data table, not from the temp parent, so the temp table copies the
      // target's column layout.
      ColumnMetadata[] columns =
          getColumnMetadata(dataTable.getCatalog(),
              dataTable.getSchema(),
              dataTable.getName(),
              null);
      // A null or empty column array stops creation, since a table with no columns cannot be
      // built.
      if (columns == null
          || columns.length < 1)
      {
        throw new Exception("Lack of the column information.");
      }

      // These two strings go unchanged to TempTableCreator.create as its fourth and fifth
      // arguments.
      String creationOptions = "GLOBAL TEMPORARY";
      String postCreation = "PRESERVE";

      TempTableCreator.create(
          this,
          tempTable,
          columns,
          creationOptions,
          postCreation,
          context);
    }
    catch (Exception ex)
    {
      // Wraps every failure in the block, including the two validation exceptions, keeping only
      // the message text of the original; the temp table name falls back to "" when no table
      // exists.
      throw DataAccessErrors.create(
          getSourceName(), 
          "Failed to create the temp table '{0}'. Error message: [{1}].",
          new Object[] {
              tempTable == null ? "" : tempTable.getDisplayName(),
              StringUtils.getErrorMessage(ex)});
    }

    // Returns the newly built normalized Formatter, not the tempParent object that was passed in.
    return tempTable;
  }

  /**
   * Merges the data from the temp table to the target table.
   */
  @Override
  public void mergeTempTable(Formatter tempTable, Formatter dataTable, OpContext context)
      throws Exception
  {
    // Validation comes first; both names are reported as "UNKNOWN" because either Formatter may be
    // null at this point.
    if (tempTable == null
        || StringUtils.isEmpty(tempTable.getName())
        || dataTable == null
        || StringUtils.isEmpty(dataTable.getName()))
    {
      throw DataAccessErrors.create(
          getSourceName(),
          "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
          new Object[] {
              "UNKNOWN",
              "UNKNOWN",
              "Both the source table name and the temp table name are required."});
    }

    // The try and finally blocks below share these three values; hasError starts true so the
    // finally check also fails if the try block exits without reaching its last line.
    ColumnMetadata[] columns = null;
    Exception cause = null;
    boolean hasError = true;

    // Only the target is rebuilt with normalized identifiers; the temp table is used exactly as
    // passed, since createTempTable already normalized it.
    String name = normalizeIdentifier(dataTable.getName());
    Formatter target = Formatter.builder(
        normalizeIdentifier(dataTable.getCatalog()),
        normalizeIdentifier(dataTable.getSchema()),
        name).build();

    try
    {
      // Reads the temp table's columns, so the MERGE covers exactly the columns of the temp table.
      columns = getColumnMetadata(tempTable.getCatalog(), 
          tempTable.getSchema(), 
          tempTable.getName(), 
          null);
      hasError = false;
    }
    catch (Exception ex)
    {
      cause = ex;
      hasError = true;
    }
    finally
    {
      // If failed to retrieve the columns, throws the error message.
      if (hasError
          || (columns == null)
          || (columns.length == 0))
      {
        // Throwing here replaces any exception from the try block, which is why cause was saved: a
        // lookup error is reported by its message, while a null or empty result is reported as
        // "Failed to retrieve the source table schema".
        throw DataAccessErrors.create(
            getSourceName(),
            "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
            new Object[] {
                tempTable.getDisplayName(),
                quoteTable(target),
                cause == null ? "Failed to retrieve the source table schema" : StringUtils.getErrorMessage(cause)});
      }
    }

    // Kept apart from the metadata step so merge errors get their own wrapped message that carries
    // the execution error text.
    try
    {
      // Merges the temp table to the target table.
      executeMerge(this, tempTable, columns, target, context);
    }
    catch (Exception ex)
    {
      throw DataAccessErrors.create(
          getSourceName(),
          "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
          new Object[] {
              tempTable.getDisplayName(),
              quoteTable(target),
              StringUtils.getErrorMessage(ex)});
    }
  }

  /**
   * Translates a statement into SQL text for the data source.
   */
  @Override
  public String translateCommand(SqlStatement statement)
      throws Exception
  {
    // Uses the query engine's translation when one is available.
    QueryEngine engine = getQueryEngine();
    // When a query engine exists it does the whole translation, and the interceptor and dialect
    // writer below are skipped.
    if (engine != null)
    {
      return engine.translateQuery(statement);
    }
    
    // The text is read from the request after the interceptor runs, so any change the interceptor
    // makes to the request is what gets translated.
    RequestHolder request = new RequestHolder(statement);
    if (interceptor != null)
    {
      interceptor.intercept(request);
    }

    // Without an engine, the possibly intercepted text is rewritten by a SqlWriter built for
    // SqlDialect.
    return SqlWriter.forDialect(new SqlDialect()).translate(request.getText());
  }

  public static boolean isTeradataDriver(String driver)
  {
    // Null or empty input returns false; any other value must equal the fixed driver class name,
    // ignoring case.
    return (!StringUtils.isEmpty(driver) && StringUtils.equalsIgnoreCase(driver, "cdata.jdbc.teradata.TeradataDriver"));
  }

  @Override
  protected JdbcDriver loadDriver(String name, String url, HashMap<String, String> props)
      throws Exception
  {
    // Ignores name, url and props and always loads the same fixed driver class.
    return JdbcDriver.forName("cdata.jdbc.teradata.TeradataDriver");
  }

  @Override
  protected ColumnAlterer createColumnAlterer()
  {
    // The alterer uses this connection as its query engine and takes its logger from the shared
    // logger provider.
    return new ColumnTypeAlterer(this, loggerProvider.getLogger());
  }

  /**
   * Inner (non-static) class, so each instance is tied to the connection that created it.
   */
  class ColumnTypeAlterer extends BaseColumnAlterer
  {
    public ColumnTypeAlterer(QueryEngine engine, LevelLogger logger)
    {
      super(engine, logger, 1);
    }

    /**
     * Alters the data type or column size or scale of a specified column on the table.
     */
    @Override
    protected void alterColumnType(
        Formatter table,
        ColumnMetadata oldColumn,
        ColumnMetadata newColumn,
        int precisionToAdd)
            throws Exception
    {
      // All three arguments are required because the statement needs the table, the old column's
      // name and the new column's type.
      if (table == null
          || oldColumn == null
          || newColumn == null)
      {
        throw new Exception("Lack of the table name or the column information for changing column data type or column size or scale.");
      }

      // The list ends up holding a single column definition, so each call alters one column.
      ObjectList specs = new ObjectList();

      // Sets the new column metadata.
      ColumnDef spec = ColumnDefFactory.from(newColumn);

      // Updates the column name to the old column's name.
      spec.name = oldColumn.getName();

      // Character columns get a scaled length; decimals keep the larger precision and scale.
      if ((newColumn.getSqlType() == Types.VARCHAR)
          || (newColumn.getSqlType() == Types.CHAR))
      {
        // Length is multiplied, not added: a length of 100 with precisionToAdd 3 gives precision
        // "300", and precisionToAdd 0 gives "0".
        spec.precision = "" + (newColumn.getLength() * precisionToAdd);
      }
      else if (newColumn.getSqlType() == Types.DECIMAL)
      {
        // Takes the larger precision so the change never narrows an existing decimal column: old
        // 18 and new 10 give "18"; otherwise the value set by ColumnDefFactory stays.
        if (oldColumn.getPrecision() > newColumn.getPrecision())
        {
          spec.precision = "" + oldColumn.getPrecision();
        }
        // Scale follows the same rule: old scale 4 and new scale 2 keep "4".
        if (oldColumn.getScale() > newColumn.getScale())
        {
          spec.scale = "" + oldColumn.getScale();
        }
      }

      specs.add(spec);

      ColumnSpec cols = new ColumnSpec(specs, false, false);
      AlterColumnStatement alterColumnStmt = new AlterColumnStatement(false, cols);
      alterColumnStmt.setTable(table);

      SqlWriter writer = SqlWriter.create();
      writer.append(alterColumnStmt);
      // The SQL text comes from writing the ALTER statement through a fresh SqlWriter.
      ExecutionRequest request = new ExecutionRequest(RequestHolder.of(writer.toSql()), 1);

      // Logs the generated SQL at level 4 before it runs.
      log(logger, 4, request.getSql(), null);

      ResultSetHandle rs = null;
      RowReader reader = null;
      try
      {
        // Rows are never read; the reader is opened only so both handles can be closed in the
        // finally block.
        rs = engine.execute(request);
        reader = engine.openReader(rs, new ReadOptions(), 0);
      }
      finally
      {
        // closes the reader and result set
        if (reader != null)
        {
          // Close errors are swallowed so they cannot hide an exception thrown by execute or
          // openReader.
          try
          {
            reader.close();
          }
          catch (Exception ignored) {}
        }
        if (rs != null)
        {
          try
          {
            rs.close();
          }
          catch (Exception ignored) {}
        }
      }
    }
  }

  /**
   * Lists the column types known to the data source.
   */
  @Override
  protected Vector getTypeInfo() throws SQLException
  {
    // Entries are returned in the order they are added below, and several share a type name or a
    // type code.
    Vector result = new Vector();

    DataTypeInfo varcharType = new DataTypeInfo();
    varcharType.typeName = "VARCHAR";
    varcharType.dataType = Types.VARCHAR;
    varcharType.precision = 32000;
    varcharType.createFormat = "VARCHAR";
    varcharType.createParams = "length";
    varcharType.localTypeName = "VARCHAR";
    varcharType.fixedSize = false;
    varcharType.sizeOptional = true;
    varcharType.defaultPrecision = null;
    varcharType.defaultScale = null;
    // The alias "uuid" is attached to both VARCHAR and CHAR.
    varcharType.aliases = new String[] {"uuid"};
    result.add(varcharType);

    DataTypeInfo clobType = new DataTypeInfo();
    clobType.typeName = "CLOB";
    clobType.dataType = Types.VARCHAR;
    // CLOB is listed with the VARCHAR code and maximum int precision; unlike VARCHAR, its create
    // format takes the length through placeholder {0}.
    clobType.precision = Integer.MAX_VALUE;
    clobType.createFormat = "CLOB({0})";
    clobType.createParams = "length";
    clobType.localTypeName = "VARCHAR";
    clobType.fixedSize = false;
    clobType.sizeOptional = true;
    clobType.defaultPrecision = null;
    clobType.defaultScale = null;
    result.add(clobType);

    DataTypeInfo charType = new DataTypeInfo();
    charType.typeName = "CHAR";
    charType.dataType = Types.CHAR;
    charType.precision = 32000;
    charType.createFormat = "CHAR";
    charType.createParams = "length";
    charType.localTypeName = "CHAR";
    charType.fixedSize = false;
    charType.sizeOptional = true;
    charType.defaultPrecision = null;
    charType.defaultScale = null;
    charType.aliases = new String[] {"uuid"};
    result.add(charType);

    DataTypeInfo charClobType = new DataTypeInfo();
    charClobType.typeName = "CLOB";
    // A second CLOB entry under the CHAR code, with VARCHAR recorded as its base type.
    charClobType.baseDataType = Types.VARCHAR;
    charClobType.dataType = Types.CHAR;
    charClobType.precision = Integer.MAX_VALUE;
    charClobType.createFormat = "CLOB({0})";
    charClobType.createParams = "length";
    charClobType.localTypeName = "CHAR";
    charClobType.fixedSize = false;
    charClobType.sizeOptional = true;
    charClobType.defaultPrecision = null;
    charClobType.defaultScale = null;
    result.add(charClobType);

    DataTypeInfo byteIntType = new DataTypeInfo();
    byteIntType.typeName = "BYTEINT";
    // BYTEINT is reported under the BOOLEAN type code with precision 1.
    byteIntType.dataType = Types.BOOLEAN;
    byteIntType.precision = 1;
    byteIntType.createFormat = "BYTEINT";
    byteIntType.createParams = null;
    byteIntType.localTypeName = "BYTEINT";
    byteIntType.fixedSize = true;
    byteIntType.sizeOptional = true;
    byteIntType.defaultPrecision = null;
    byteIntType.defaultScale = null;
    result.add(byteIntType);

    DataTypeInfo byteType = new DataTypeInfo();
    byteType.typeName = "BYTE";
    byteType.dataType = Types.BINARY;
    byteType.precision = 64000;
    byteType.createFormat = "BYTE({0})";
    byteType.createParams = "length";
    byteType.localTypeName = "BINARY";
    byteType.fixedSize = false;
    byteType.sizeOptional = true;
    byteType.defaultPrecision = null;
    byteType.defaultScale = null;
    result.add(byteType);

    DataTypeInfo varbyteType = new DataTypeInfo();
    varbyteType.typeName = "VARBYTE";
    varbyteType.dataType = Types.VARBINARY;
    varbyteType.precision = 64000;
    varbyteType.createFormat = "VARBYTE({0})";
    varbyteType.createParams = "length";
    varbyteType.localTypeName = "VARBINARY";
    varbyteType.fixedSize = false;
    varbyteType.sizeOptional = true;
    varbyteType.defaultPrecision = null;
    varbyteType.defaultScale = null;
    result.add(varbyteType);

    DataTypeInfo bigIntType = new DataTypeInfo();
    bigIntType.typeName = "BIGINT";
    bigIntType.dataType = Types.BIGINT;
    bigIntType.precision = 19;
    bigIntType.createFormat = "BIGINT";
    bigIntType.createParams = null;
    bigIntType.localTypeName = "BIGINT";
    bigIntType.fixedSize = true;
    bigIntType.sizeOptional = true;
    bigIntType.defaultPrecision = null;
    bigIntType.defaultScale = null;
    result.add(bigIntType);

    DataTypeInfo intType = new DataTypeInfo();
    intType.typeName = "INTEGER";
    intType.dataType = Types.INTEGER;
    intType.precision = 0;
    intType.createFormat = "INTEGER";
    intType.createParams = null;
    intType.localTypeName = "INTEGER";
    intType.fixedSize = true;
    intType.sizeOptional = true;
    intType.defaultPrecision = null;
    intType.defaultScale = null;
    result.add(intType);

    DataTypeInfo smallIntType = new DataTypeInfo();
    smallIntType.typeName = "SMALLINT";
    smallIntType.dataType = Types.SMALLINT;
    smallIntType.precision = 5;
    smallIntType.createFormat = "SMALLINT";
    smallIntType.createParams = null;
    smallIntType.localTypeName = "SMALLINT";
    smallIntType.fixedSize = true;
    smallIntType.sizeOptional = true;
    smallIntType.defaultPrecision = null;
    smallIntType.defaultScale = null;
    result.add(smallIntType);

    DataTypeInfo floatType = new DataTypeInfo();
    floatType.typeName = "FLOAT";
    floatType.dataType = Types.FLOAT;
    floatType.precision = 24;
    floatType.createFormat = "FLOAT";
    floatType.createParams = null;
    floatType.localTypeName = "FLOAT";
    floatType.fixedSize = true;
    floatType.sizeOptional = true;
    floatType.defaultPrecision = null;
    floatType.defaultScale = null;
    // One FLOAT entry answers to the names float, double and real.
    floatType.aliases = new String[] {"float", "double", "real"};
    result.add(floatType);

    DataTypeInfo decimalType = new DataTypeInfo();
    decimalType.typeName = "DECIMAL";
    decimalType.dataType = Types.DECIMAL;
    decimalType.precision = 38;
    decimalType.createFormat = "DECIMAL({0},{1})";
    decimalType.createParams = "precision, scale";
    decimalType.localTypeName = "DECIMAL";
    decimalType.fixedSize = true;
    // DECIMAL is the only entry with sizeOptional false, and the only one with defaults, precision
    // "38" and scale "0", for its two create placeholders.
    decimalType.sizeOptional = false;
    decimalType.defaultPrecision = "38";
    decimalType.defaultScale = "0";
    result.add(decimalType);

    DataTypeInfo dateType = new DataTypeInfo();
    dateType.typeName = "DATE";
    dateType.dataType = Types.DATE;
    dateType.precision = 3;
    dateType.createFormat = "DATE";
    dateType.createParams = null;
    dateType.localTypeName = "DATE";
    dateType.fixedSize = true;
    dateType.sizeOptional = true;
    dateType.defaultPrecision = null;
    dateType.defaultScale = null;
    result.add(dateType);

    DataTypeInfo timeType = new DataTypeInfo();
    timeType.typeName = "TIME";
    timeType.dataType = Types.TIME;
    timeType.precision = 5;
    timeType.createFormat = "TIME";
    timeType.createParams = null;
    timeType.localTypeName = "TIME";
    timeType.fixedSize = true;
    timeType.sizeOptional = true;
    timeType.defaultPrecision = null;
    timeType.defaultScale = null;
    result.add(timeType);

    DataTypeInfo timestampType = new DataTypeInfo();
    timestampType.typeName = "TIMESTAMP";
    timestampType.dataType = Types.TIMESTAMP;
    timestampType.precision = 8;
    timestampType.createFormat = "TIMESTAMP";
    timestampType.createParams = null;
    timestampType.localTypeName = "TIMESTAMP";
    timestampType.fixedSize = true;
    timestampType.sizeOptional = true;
    timestampType.defaultPrecision = null;
    timestampType.defaultScale = null;
    result.add(timestampType);

    // Types with source-specific type codes, mapped onto a standard base type.
    DataTypeInfo predefinedType = new DataTypeInfo();
    predefinedType.typeName = "VARCHAR";
    // Uses a non-standard type code with VARCHAR as its base type and precision 16.
    predefinedType.dataType = 66647;
    predefinedType.baseDataType = Types.VARCHAR;
    predefinedType.precision = 16;
    predefinedType.createFormat = "VARCHAR";
    predefinedType.createParams = "length";
    predefinedType.localTypeName = "VARCHAR";
    predefinedType.fixedSize = false;
    predefinedType.sizeOptional = true;
    predefinedType.defaultPrecision = null;
    predefinedType.defaultScale = null;
    result.add(predefinedType);
    
    predefinedType = new DataTypeInfo();
    predefinedType.typeName = "timestamp with time zone";
    // Another non-standard type code, based on TIMESTAMP, which keeps the type name as its create
    // format.
    predefinedType.dataType = 132184;
    predefinedType.baseDataType = Types.TIMESTAMP;
    predefinedType.precision = 8;
    predefinedType.createFormat = "timestamp with time zone";
    predefinedType.createParams = null;
    predefinedType.localTypeName = "TIMESTAMP_TZ";
    predefinedType.fixedSize = true;
    predefinedType.sizeOptional = true;
    predefinedType.defaultPrecision = null;
    predefinedType.defaultScale = null;
    result.add(predefinedType);

    // The caller receives a raw Vector whose elements are all DataTypeInfo.
    return result;
  }

  /**
   * Merges data from the temp table into the target table with a MERGE statement.
   */
  private void executeMerge(
      QueryEngine engine,
      Formatter tempTable,
      ColumnMetadata[] columns,
      Formatter targetTable,
      OpContext context)
      throws Exception
  {
    // The temp table is aliased as S, the target table as D.
    String temp_quoted = engine.quoteTable(tempTable);
    // Every column reference in the statement is qualified with one of these two aliases.
    String temp_aliased = "S";
    String target_quoted = engine.quoteTable(targetTable);
    String target_aliased = "D";

    StringBuilder joins = new StringBuilder();
    StringBuilder keys = new StringBuilder();
    StringBuilder updates = new StringBuilder();
    StringBuilder insertCols = new StringBuilder();
    StringBuilder insertVals = new StringBuilder();

    // One pass builds all five fragments; commas or " AND " are added only once a fragment is
    // non-empty, so none starts with a separator.
    for (ColumnMetadata column : columns)
    {
      String col_quoted = engine.quoteColumn(column.getName());

      // Key columns make up the ON clause; the other columns are a fallback join and the UPDATE SET list.
      if (TempTableCreator.isKey(column, context))
      {
        if (keys.length() > 0)
        {
          keys.append(" AND ");
        }
        keys.append(target_aliased).append(".").append(col_quoted);
        keys.append("=");
        keys.append(temp_aliased).append(".").append(col_quoted);
      }
      else
      {
        if (joins.length() > 0)
        {
          joins.append(" AND ");
        }
        joins.append(target_aliased).append(".").append(col_quoted);
        joins.append("=");
        joins.append(temp_aliased).append(".").append(col_quoted);

        if (updates.length() > 0)
        {
          updates.append(", ");
        }
        updates.append(col_quoted);
        updates.append("=");
        updates.append(temp_aliased).append(".").append(col_quoted);
      }

      // Builds all columns for the INSERT clause. 
      if (insertCols.length() > 0)
      {
        // Every column, key or not, goes into the INSERT list, in the order of the metadata array.
        insertCols.append(", ");
      }
      insertCols.append(col_quoted);

      if (insertVals.length() > 0)
      {
        insertVals.append(", ");
      }
      insertVals.append(temp_aliased).append(".").append(col_quoted);
    }


    // Generates the merge query.
    StringBuilder stmt = new StringBuilder();
    // With key id and column name (quoting left out) this yields: MERGE INTO t AS D USING  tmp AS
    // S ON (D.id=S.id) WHEN MATCHED THEN UPDATE SET name=S.name WHEN NOT MATCHED THEN INSERT (id,
    // name) VALUES (S.id, S.name); when there are no keys the ON clause uses all columns, and when
    // every column is a key the WHEN MATCHED clause is dropped.
    stmt.append("MERGE INTO ").append(target_quoted).append(" AS ").append(target_aliased).append(" USING ").append(" ").append(temp_quoted).append(" AS ").append(temp_aliased).append(" ON (").append(keys.length() > 0? keys : joins).append(")").append(updates.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + updates : "").append(" WHEN NOT MATCHED THEN").append(" INSERT (").append(insertCols).append(")").append(" VALUES (").append(insertVals).append(");");
    
    // The statement goes to the QueryEngine passed in as a parameter, which mergeTempTable sets to
    // this connection.
    ExecutionRequest request = new ExecutionRequest(
        RequestHolder.of(stmt.toString()), 1);
    
    // Runs the merge statement.
    ResultSetHandle rs = null;
    RowReader reader = null;
    try
    {
      // As in the column alterer, the reader is opened only so both handles can be closed
      // afterwards.
      rs = engine.execute(request);
      reader = engine.openReader(rs, new ReadOptions(), 0);
    }
    finally
    {
      // closes the reader and result set
      if (reader != null)
      {
        // Close errors are ignored so an execution exception is the one that reaches
        // mergeTempTable.
        try { reader.close(); } catch (Exception ignored){}
      }
      if (rs != null)
      {
        try { rs.close(); } catch (Exception ignored){}
      }
    }
  }
  
}
