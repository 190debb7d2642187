package MelroLor;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** Access database reached through the ODBC driver.
 * @see dvd
 */

public class AccessOdbcDatabase extends dvd {

    // URL prefixes accepted for this driver
    private static final String[] jdbcPrefixes = { "jdbc:odbc:" };

    public AccessOdbcDatabase(Connection2 connection) {
        super(connection);
    }

    @Override
    public ConnectionSettings o() {
        if (g == null) {
            // driver capabilities, built once
            g = new ConnectionSettings();
            g.b = new String[] { "CREATE", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE" };
            g.f = new String[] { "dbq" };
            g.t = true;
        }
        return g;
    }

    /**
     *  This function returns all the catalog names present in database.
     *  There is a single catalog, CData.
     *
     * @return tmb[]
     * @throws java.lang.Exception
     */
    @Override
    public tmb[] f() throws Exception {
        J();
        b("Invoking getCatalogs()", 5);
        b("Single Catalog:CData", 5);
        return new tmb[] { new tmb("CData", null) };
    }

    /**
     * Returns a list of schema's present in a given catalog.
     *
     * @param catalogName catalog name.
     * @return array of lqb
     * @throws java.lang.Exception
     */
    @Override
    public lqb[] a(String catalogName) throws Exception {
        J();
        b(ugf.d("Invoking getSchemas({0})", new String[]{catalogName}), 5);
        if (catalogName == null || ugf.m(catalogName,
                "CData")) {
            b(ugf.d("Single Schema. Catalog:{0}, Schema:{1}", new String[]{"CData", p()}), 5);
            return new lqb[] { new lqb("CData", p(), null) };
        }
        return new lqb[0];
    }

    /**
     * Disables the column alterations and the rows backup that the ODBC driver does not support.
     */
    @Override
    public mwb a(rob columnName, xtb table, uwd modifications) throws Exception {
        uwd configuration = modifications.a();
        if (configuration.b(32)) {
            configuration.c &= ~32;
            a(2, gff.y.b(H()),
                    "The column type alteration is disabled.", new Object[0]);
        }
        if (configuration.b(16)) {
            configuration.c &= ~16;
            a(2, gff.y.b(H()),
                    "The column size alteration is disabled.", new Object[0]);
        }
        if (configuration.p != 0) {
            configuration.p = 0;
            a(2, gff.y.b(H()),
                    "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new Object[0]);
        }
        return super.a(columnName, table, configuration);
    }

    /**
     * Creates the operation table as an empty copy of the destination table,
     * dropping an existing one first if requested.
     */
    @Override
    public xtb a(xtb destinationTable, xtb operationTable,
                              boolean bypassLocalOperationTable, uwd parameters) throws Exception {
        String tableName = i(operationTable.c());
        xtb lastProcessedRecord =
                xtb.a(i(operationTable.a()), i(operationTable.b()), tableName)
                        .a();
        String lastProcessedRecordStr = a(lastProcessedRecord);
        String destinationTableStr = a(destinationTable);
        if (bypassLocalOperationTable) {
            // drop it
            if (a(lastProcessedRecord.a(), lastProcessedRecord.b(),
                    lastProcessedRecord.c(), (String[]) null).length > 0) {
                try {
                    String passThruSQL = ugf.d("DROP TABLE {0}",
                            new String[]{lastProcessedRecordStr});
                    jqb stmt = new jqb(new RequestHolder(
                            passThruSQL, null, qub.UNKNOWN), 1);
                    a(stmt, null, 0);
                }
                catch (Exception e) {
                    String errorMsg = ugf.d("Dropping '{0}' table is failed. {1}",
                            new String[]{lastProcessedRecordStr, ugf.a(e)});
                    b(errorMsg, 5);
                    // ignore
                }
            }
        }

        // create an empty copy of the destination table's structure
        //generate statement.
        String passThruSQL = ugf.d("SELECT * INTO {0} FROM {1} WHERE 1=0;",
                new String[]{lastProcessedRecordStr, destinationTableStr});
        jqb stmt =
                new jqb(
                        new RequestHolder(passThruSQL, null, qub.UNKNOWN),
                        1);

        //Execute statement.
        a(stmt, null, 0);

        return lastProcessedRecord;
    }

    /**
     * Updates the rows of the second table from the first one with an UPDATE over a RIGHT JOIN on the key columns.
     */
    @Override
    public void a(xtb destinationTable, xtb lastProcessedRecord,
                             uwd parameters) throws Exception {
        String tableName = i(lastProcessedRecord.c());
        xtb lastProcessedRecord2 =
                xtb.a(i(lastProcessedRecord.a()), i(lastProcessedRecord.b()), tableName)
                        .a();
        String lastProcessedRecordStr = a(lastProcessedRecord);
        MemberProperties[] columns = a(lastProcessedRecord2.a(),
                lastProcessedRecord2.b(), lastProcessedRecord2.c(), (String) null);
        List<String> columnNames = new ArrayList<String>();
        List<Integer> keyColIndexList = new ArrayList<Integer>();
        for (int i = 0, length = columns.length; i < length; i++) {
            MemberProperties columnProps = columns[i];
            columnNames.add(columnProps.g());
            if (zud.a(columnProps, parameters)) {
                keyColIndexList.add(i);
            }
        }

        int[] keyColIndices = new int[keyColIndexList.size()];
        for (int i = 0; i < keyColIndices.length; i++) {
            keyColIndices[i] = keyColIndexList.get(i);
        }
        String passThruSQL = buildUpdateSql(lastProcessedRecordStr,
                a(destinationTable), columnNames, keyColIndices);
        jqb stmt = new jqb(new RequestHolder(passThruSQL, null,
                qub.UNKNOWN), 1);
        a(stmt, null, 0);
    }

    /**
     * This method returns the column names and details for the given table and details.
     *
     * @param catalogName catalog name
     * @param schemaName schema name
     * @param tableName table name
     * @param columnNameFilter column name filter
     * @return array of column information
     * @throws Exception
     */
    @Override
    public MemberProperties[] a(String catalogName,
                                                   String schemaName,
                                                   String tableName,
                                                   String columnNameFilter) throws Exception {
        J();
        b(ugf.d(
                "Invoking getColumns({0}, {1}, {2})",
                new String[]{catalogName, schemaName, tableName}), 2);

        // key columns from the unique indexes
        List<String> pkList = g(null, null, tableName);

        // get column information
        return b(new hwd(
                A.getMetaData().getColumns(null, null, tableName, null)), pkList, catalogName, schemaName, tableName);

    }

    @Override
    List<String> g(String catalogName, String schemaName,
                                            String tableName) throws Exception {

        List<String> pkList = new ArrayList<String>();

        ResultSet rsset = null;
        try {
            // use null for catalog & schema name since NULL search pattern selects all catalog & schema
            rsset = A.getMetaData().getIndexInfo(null, null, tableName, true, true);
            while (rsset.next()) {
                String colName = rsset.getString("COLUMN_NAME");
                if (colName != null) {
                    pkList.add(colName);
                }
            }
        } finally {
            if (rsset != null) {
                try {
                    rsset.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return pkList;
    }

    /**
     * This method returns the table or view objects matching the given pattern.
     *
     * @param objectNamePattern table or view pattern
     * @param isTable if true returns tables else returns views
     * @return array of CubeInfo
     * @throws Exception if there is any error
     */
    @Override
    protected CubeInfo[] a(String catalogPattern,
                                                String schemaPattern, String objectNamePattern, boolean isTable)
            throws Exception {
        return b(new hwd(
                A.
                        getMetaData().
                        getTables(null, null, objectNamePattern, new String[]{(isTable ? "TABLE" : "VIEW")})), catalogPattern, schemaPattern, isTable);
    }

    /**
     * This method returns the name used for the single schema
     */
    @Override
    public String p() {
        return "Access";
    }

    @Override
    protected String a(HashMap<String, String> p) throws Exception {

        StringBuffer buf = new StringBuffer();
        String odbcDriverName = p.get("Driver");
        if (ugf.H(odbcDriverName)) {
            throw new jse("Access", "You must provide a driver to connect access.");
        } else {
            buf.append("jdbc:odbc:").append("Driver=").append(odbcDriverName).append(";");
        }

        String dbfFolderLocation = p.get("DBQ");
        if (dbfFolderLocation != null && dbfFolderLocation.length() > 0) {
            buf.append("DBQ=").append(dbfFolderLocation).append(";");
        } else {
            throw new jse("Access", "You must provide a DBQ to connect access.");
        }

        return buf.toString();
    }

    @Override
    protected lbc a(String catalogName, String schemaName,
                                          HashMap<String, String> option) throws Exception {
        return new FlaggedName(catalogName, r());
    }

    @Override
    protected lvd q() {
        return new lvd(this, false, false);
    }

    @Override
    protected String a(hwd rsmd) throws Exception {
        return "CData";
    }

    @Override
    protected String b(hwd rsmd) throws Exception {
        return p();
    }

    @Override
    protected String b(String schema, String catalog, String table,
                                   String columnName) throws Exception {
        return ugf.d("SELECT @@Identity AS {1}",
                new String[]{schema});
    }

    @Override
    protected int e(int sourceValue) {
        switch (sourceValue) {

            default:
                return sourceValue;
        }
    }

    @Override
    public Object a(Object o, int columnType, int meteorType) throws Exception {
        if (o == null) {
            return null;
        }
        if (o instanceof Timestamp) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(((Timestamp) o).getTime());
            if (cal.get(Calendar.YEAR) < 1753) {
                if ((meteorType & 1) > 0) {
                    return null;
                } else {
                    throw new zvc(
                            qzb.b("Value [{0}] does not fall within the expected range,",
                                    o.toString()));
                }
            }
        }
        return super.a(o, columnType, meteorType);
    }

    @Override
    public void a(Statement s, int fetchSize) throws Exception {
    }

    // table names, column names will be wrapped with '[]' in passthru SQL
    @Override
    public eqb r() {
        return new eqb("[%s]", "?",
                false,
                true,
                false,
                false,
                false);
    }

    @Override
    protected afc s() {
        return (avd) super.s();
    }

    @Override
    protected int f(int sourceValue) {
        if (Types.NUMERIC == sourceValue) {
            return Types.DECIMAL;
        } else if (Types.BIT == sourceValue) {
            return Types.BOOLEAN;
        } else if (Types.REAL == sourceValue) {
            return Types.FLOAT;
        } else {
            return super.f(sourceValue);
        }

    }

    @Override
    protected Vector t() {
        Vector ret = new Vector();
        ywd tdi = null;
        tdi = new ywd();
        tdi.a = "VARCHAR";
        tdi.c = Types.VARCHAR;
        tdi.e = 255;
        tdi.f = "VARCHAR";
        tdi.g = null;
        tdi.d = "VARCHAR";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);
        
        tdi = new ywd();
        tdi.a = "LONGTEXT";
        tdi.c = Types.VARCHAR;
        tdi.e = Integer.MAX_VALUE;
        tdi.f = "LONGTEXT";
        tdi.g = null;
        tdi.d = "VARCHAR";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);
        
        tdi = new ywd();
        tdi.a = "VARCHAR";
        tdi.c = Types.CHAR;
        tdi.e = 255;
        tdi.f = "VARCHAR";
        tdi.g = null;
        tdi.d = "CHAR";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);

        tdi = new ywd();
        tdi.a = "LONGTEXT";
        tdi.b = Types.VARCHAR;
        tdi.c = Types.CHAR;
        tdi.e = Integer.MAX_VALUE;
        tdi.f = "LONGTEXT";
        tdi.g = null;
        tdi.d = "CHAR";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);
        
        tdi = new ywd();
        tdi.a = "BIT";
        tdi.c = Types.BOOLEAN;
        tdi.e = 1;
        tdi.f = "BIT";
        tdi.g = null;
        tdi.d = "BIT";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);
        
        tdi = new ywd();
        tdi.a = "LONGBINARY";
        tdi.c = Types.BINARY;
        tdi.e = Integer.MAX_VALUE;
        tdi.f = "LONGBINARY";
        tdi.g = null;
        tdi.d = "BINARY";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);

        tdi = new ywd();
        tdi.a = "LONGBINARY";
        tdi.c = Types.VARBINARY;
        tdi.e = Integer.MAX_VALUE;
        tdi.f = "LONGBINARY";
        tdi.g = null;
        tdi.d = "VARBINARY";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);

        tdi = new ywd();
        tdi.a = "LONG";
        tdi.c = Types.BIGINT;
        tdi.e = 19;
        tdi.f = "LONG";
        tdi.g = null;
        tdi.d = "BIGINT";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);



        tdi = new ywd();
        tdi.a = "LONG";
        tdi.c = Types.INTEGER;
        tdi.e = 19;
        tdi.f = "LONG";
        tdi.g = null;
        tdi.d = "INTEGER";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);


        tdi = new ywd();
        tdi.a = "SHORT";
        tdi.c = Types.SMALLINT;
        tdi.e = 5;
        tdi.f = "SHORT";
        tdi.g = null;
        tdi.d = "SMALLINT";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);


        tdi = new ywd();
        tdi.a = "SINGLE";
        tdi.c = Types.FLOAT;
        tdi.e = 24;
        tdi.f = "SINGLE";
        tdi.g = null;
        tdi.d = "FLOAT";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);


        tdi = new ywd();
        tdi.a = "DOUBLE";
        tdi.c = Types.DOUBLE;
        tdi.e = 53;
        tdi.f = "DOUBLE";
        tdi.g = null;
        tdi.d = "DOUBLE";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);


        tdi = new ywd();
        tdi.a = "CURRENCY";
        tdi.c = Types.DECIMAL;
        tdi.e = 53;
        tdi.f = "CURRENCY";
        tdi.g = null;
        tdi.d = "DECIMAL";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);


        tdi = new ywd();
        tdi.a = "DATETIME";
        tdi.c = Types.DATE;
        tdi.e = 8;
        tdi.f = "DATETIME";
        tdi.g = null;
        tdi.d = "DATE";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);

        tdi = new ywd();
        tdi.a = "DATETIME";
        tdi.c = Types.TIME;
        tdi.e = 8;
        tdi.f = "DATETIME";
        tdi.g = null;
        tdi.d = "TIME";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);


        tdi = new ywd();
        tdi.a = "DATETIME";
        tdi.c = Types.TIMESTAMP;
        tdi.e = 8;
        tdi.f = "DATETIME";
        tdi.g = null;
        tdi.d = "TIMESTAMP";
        tdi.h = true;
        tdi.i = true;
        tdi.l = null;
        tdi.m = null;
        ret.add(tdi);


        return ret;
    }

    @Override
    protected Hashtable b(String url) throws Exception {
        return AccessChecker.b(a(url , jdbcPrefixes));
    }

    @Override
    protected Object a(ResultSet rs, int i, int m)
            throws Exception {
        if (m == Types.TIMESTAMP) {
            return a(rs, i, this.i);
        }
        return super.a(rs, i, m);
    }


    private String buildUpdateSql(String destinationTableStr,
                                  String scratchTableStr, List<String> columnNames, int[] keyColIndices) {
        StringBuilder condClause = new StringBuilder();
        StringBuilder setClause = new StringBuilder();
        StringBuilder insertClause = new StringBuilder();
        StringBuilder valuesClause = new StringBuilder();
        //build insert and values clause for insert stmt.
        for (int i = 0; i < columnNames.size(); i++) {
            //get column name
            String columnName = columnNames.get(i);
            if (insertClause.length() > 0) {
                insertClause.append(",");
            }
            insertClause.append(k(columnName));

        }

        //build conditional and set clause for update stmt.
        for (int i = 0; i < columnNames.size(); i++) {
            String columnName = columnNames.get(i);
            //check for primary key column.
            for (int j = 0; j < keyColIndices.length; j++) {
                if (keyColIndices[j] == i) {
                    if (condClause.length() > 0) {
                        condClause.append(" AND ");
                    }
                    condClause.append("A.").append(k(columnName)).
                            append("=B.").append(k(columnName));
                    break;
                }
            }
            if (setClause.length() > 0) {
                setClause.append(",");
            }
            setClause.append("A.").append(k(columnName)).append("=B.").
                    append(k(columnName));
            if (valuesClause.length() > 0) {
                valuesClause.append(",");
            }
            valuesClause.append("B.").append(k(columnName));

        }
        StringBuilder statementBuilder = new StringBuilder();
        statementBuilder.append("UPDATE ").
                append(destinationTableStr).append(" AS A RIGHT JOIN ").
                append(scratchTableStr).append(" AS B ON (").
                append(condClause.toString()).append(")");
        if (setClause.length() > 0) {
            statementBuilder.append(" SET ").
                    append(setClause.toString());
        } else {
            statementBuilder.append("");
        }
        return statementBuilder.toString();

    }

    public static boolean c(String urlString) {
        return (!ugf.H(urlString)) && (ugf.o(urlString,
                "sqlite") || ugf.o(
                urlString, "sun.jdbc.odbc.JdbcOdbcDriver"));
    }

}
