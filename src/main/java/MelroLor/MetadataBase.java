/*
 * Holds the per-request connection state shared by metadata queries. initialize, which must run
 * first, reads the request input row and its connection properties: page size, timeout, session
 * id, catalog and schema. Later calls keep the session id in sync with the connection's _sessionid
 * property. The static helpers build escaped where clauses and decide under which table a measure
 * is listed, based on the SplitMeasuresOn setting. executeWithNameMapping runs an XMLA command
 * with a temporary unique-name mapping installed.
 */
package MelroLor;

import java.util.Hashtable;

public class MetadataBase {
    protected Request context = null;
    protected MetadataRow properties = null;
    protected ConnectionProperties connection = null;
    protected String sessionId = null;
    protected String catalog = null;
    protected String schema = null;
    /**
     * Default page size; initialize replaces it only with a positive configured value.
     */
    protected int pageSize = 1000;
    protected int timeout = 60;
    /**
     * True until captureSessionId first runs, so only the first row it is given is consulted for a
     * session id.
     */
    protected boolean sessionIdPending = true;

    /**
     * Copies references rather than cloning, so both objects share the same request, input row and
     * connection properties.
     */
    public void copyFrom(MetadataBase other) {
        context = other.context;
        properties = other.properties;
        connection = other.connection;
        sessionId = other.sessionId;
        catalog = other.catalog;
        schema = other.schema;
        pageSize = other.pageSize;
        timeout = other.timeout;
        sessionIdPending = other.sessionIdPending;
    }

    /**
     * Requires a "connection" attribute holding ConnectionProperties; without one, the first
     * getInt call fails with a NullPointerException.
     */
    protected void initialize(Request request) throws OlapException {
        context = request;
        properties = request.getInput();
        connection = (ConnectionProperties) request.getAttribute("connection");
        pageSize = readIntSetting(connection, "PageSize", pageSize);
        timeout = connection.getInt("Timeout", timeout);
        sessionId = connection.getProperty("_sessionid");
        catalog = connection.getProperty("catalog");
        schema = connection.getProperty("schema");
    }

    /**
     * A zero or negative setting falls back to the default: PageSize 0 keeps 1000.
     */
    private static int readIntSetting(ConnectionProperties properties, String name, int defaultValue) {
        int value = properties.getInt(name, defaultValue);
        if (value > 0) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Clears the field and, when a connection is present, writes an empty _sessionid property
     * through setOrRemoveProperty.
     */
    protected void clearSessionId() throws OlapException {
        sessionId = null;
        if (connection != null) {
            connection.setOrRemoveProperty("_sessionid", "");
        }
    }

    protected void setSessionId(String id) throws OlapException {
        // A missing connection, an empty id or an id equal to the current one leaves both the
        // field and the connection unchanged.
        if (connection != null && !StringUtils.isEmpty(id) && !id.equals(sessionId)) {
            sessionId = id;
            connection.setOrRemoveProperty("_sessionid", sessionId);
        }
    }

    protected void captureSessionId(MetadataRow row) throws OlapException {
        if (sessionIdPending) {
            // The flag is cleared before the row is read, so a first row without a sessionid still
            // stops later rows from being checked.
            sessionIdPending = false;
            String value = row.getValue("sessionid");
            if (connection != null && !StringUtils.isEmpty(value) && !value.equals(sessionId)) {
                sessionId = value;
                connection.setOrRemoveProperty("_sessionid", sessionId);
            }
        }
    }

    protected String resolveCatalog(Request request) throws OlapException {
        // The result of StringUtils.qualifiedName over the request's catalogname and the
        // configured catalog is returned, with an empty result mapped to null.
        String name = StringUtils.qualifiedName(request.getValue("catalogname"), catalog);
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        return name;
    }

    /**
     * Empty values add nothing. The first condition starts the clause with "where " and later ones
     * are joined by " and ". Column "Cube]Name", operator "=" and value "O'Neil" give: where
     * [Cube]]Name] = 'O''Neil'
     */
    protected static void appendWhereClause(StringBuilder builder, String column, String operator, String value) {
        if (!StringUtils.isEmpty(value)) {
            if (builder.length() == 0) {
                builder.append("where ");
            } else {
                builder.append(" and ");
            }
            builder.append("[").append(escapeBracketName(column)).append("] ").append(operator).append(" '").append(escapeQuote(value)).append("'");
        }
    }

    public static void copySessionId(MetadataRow row, ConnectionProperties properties) throws OlapException {
        if (!StringUtils.isEmpty(properties.getProperty("_sessionid"))) {
            row.put("_sessionid", properties.getProperty("_sessionid"));
        }
    }

    protected static String escapeBracketName(String name) {
        // Doubles each closing bracket so the name stays inside its [ ] quoting; a null name
        // throws.
        return name.replace("]", "]]");
    }

    protected static boolean isDaxMode(ConnectionProperties properties) {
        return StringUtils.equalsIgnoreCase(properties.getProperty("QueryMode"), "DAX");
    }

    protected void executeWithNameMapping(Request request, String statement, Hashtable<String, String> mapping, RestrictionAware listener) throws OlapException {
        Object savedMapping = request.getAttribute("unique_name_mapping");
        Object savedRenameMap = request.getAttribute("renamemap");
        // The statement is left on the shared input row after the call, while the two request
        // attributes are restored in the finally block even when execution fails.
        properties.put("command_statement", statement);
        request.setProperty("renamemap", null);
        request.setProperty("unique_name_mapping", mapping);
        XmlaExecuteCommand command = new XmlaExecuteCommand();
        try {
            request.execute(command, properties, listener);
            // The command's result is stored as the new session id through setSessionId, so an
            // empty result keeps the current one.
            setSessionId(command.getResult());
        } finally {
            request.setProperty("unique_name_mapping", savedMapping);
            request.setProperty("renamemap", savedRenameMap);
        }
    }

    protected static String escapeQuote(String value) {
        if (!StringUtils.isEmpty(value)) {
            // Doubles single quotes for a quoted SQL literal; null or empty input is returned as
            // is.
            return value.replace("'", "''");
        }
        return value;
    }

    protected static boolean applySplitMeasures(Request request) throws OlapException {
        // An unset SplitMeasuresOn goes through StringUtils.qualifiedName with "MeasureGroup", and
        // spaces are removed, so "DisplayFolder, MeasureGroup" becomes
        // "DisplayFolder,MeasureGroup" and makes displayFolder the preferred grouping.
        String splitOn = StringUtils.replace(StringUtils.qualifiedName(((ConnectionProperties) request.getAttribute("connection")).getProperty("SplitMeasuresOn"), "MeasureGroup"), " ", "");
        MetadataRow row = request.getRow();
        boolean measureGroupFirst = StringUtils.startsWith(splitOn, "MeasureGroup", true);
        boolean measureGroupOn = StringUtils.contains(splitOn, "MeasureGroup", true);
        boolean displayFolderOn = StringUtils.contains(splitOn, "DisplayFolder", true);
        if (!displayFolderOn && !measureGroupOn) {
            throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 327683,
                    "SplitMeasuresOn should include at least one of the following: 'MeasureGroup', 'DisplayFolder'"));
        }
        String tableName = row.getValue("tablename");
        String displayFolder = row.getValue("other:display_folder");
        // A row with neither a table name nor a display folder is left unchanged and reported as
        // false.
        if (StringUtils.isEmpty(tableName) && StringUtils.isEmpty(displayFolder)) {
            return false;
        }
        if (!measureGroupOn) {
            tableName = null;
        }
        if (!displayFolderOn) {
            displayFolder = null;
        }
        // The option listed first wins when both values survive. With
        // "DisplayFolder,MeasureGroup", tablename Sales and folder KPIs, TableName becomes KPIs
        // and other:isdisplayfolder is set to true.
        if (measureGroupFirst && !StringUtils.isEmpty(tableName)) {
            displayFolder = null;
        } else if (!measureGroupFirst && !StringUtils.isEmpty(displayFolder)) {
            tableName = null;
        }
        if (!StringUtils.isEmpty(tableName)) {
            row.put("TableName", tableName);
        } else if (!StringUtils.isEmpty(displayFolder)) {
            row.put("TableName", displayFolder);
            row.put("other:isdisplayfolder", "true");
        } else {
            // Both values were dropped by the enabled options. In DisplayFolder-only mode the
            // fallback Measures table is also flagged as a display folder.
            row.put("TableName", "Measures");
            if (!measureGroupOn) {
                row.put("other:isdisplayfolder", "true");
            }
        }
        return true;
    }

    /**
     * Applies the same priority as applySplitMeasures but returns the chosen name and a
     * "true"/"false" folder flag instead of writing a row; when no name is left it returns
     * Measures with "false".
     */
    protected static String[] resolveMeasureTable(ConnectionProperties properties, String measureGroupName, String displayFolderName) throws OlapException {
        String splitOn = StringUtils.replace(StringUtils.qualifiedName(properties.getProperty("SplitMeasuresOn"), "MeasureGroup"), " ", "");
        boolean measureGroupFirst = StringUtils.startsWith(splitOn, "MeasureGroup", true);
        boolean measureGroupOn = StringUtils.contains(splitOn, "MeasureGroup", true);
        boolean displayFolderOn = StringUtils.contains(splitOn, "DisplayFolder", true);
        if (!displayFolderOn && !measureGroupOn) {
            throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 327683,
                    "SplitMeasuresOn should include at least one of: 'MeasureGroup', 'DisplayFolder'"));
        }
        if (!measureGroupOn) {
            measureGroupName = null;
        }
        if (!displayFolderOn) {
            displayFolderName = null;
        }
        if (StringUtils.isEmpty(measureGroupName) && StringUtils.isEmpty(displayFolderName)) {
            return new String[]{"Measures", "false"};
        }
        if (measureGroupFirst && !StringUtils.isEmpty(measureGroupName)) {
            return new String[]{measureGroupName, "false"};
        }
        if (!measureGroupFirst && !StringUtils.isEmpty(displayFolderName)) {
            return new String[]{displayFolderName, "true"};
        }
        if (!StringUtils.isEmpty(measureGroupName)) {
            return new String[]{measureGroupName, "false"};
        }
        return new String[]{displayFolderName, "true"};
    }
}
