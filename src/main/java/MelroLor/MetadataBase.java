package MelroLor;

import java.util.Hashtable;

public class MetadataBase {
    protected Request context = null;
    protected MetadataRow properties = null;
    protected ConnectionProperties connection = null;
    protected String sessionId = null;
    protected String catalog = null;
    protected String schema = null;
    protected int pageSize = 1000;
    protected int timeout = 60;
    protected boolean sessionIdPending = true;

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

    protected void initialize(Request request) throws ExecutionException {
        context = request;
        properties = request.a();
        StringUtils.a(properties, SqlConstants.b, SqlConstants.b);
        connection = (ConnectionProperties) request.f("connection");
        pageSize = readIntSetting(connection, "PageSize", pageSize);
        timeout = connection.a("Timeout", timeout);
        sessionId = connection.a("_sessionid");
        catalog = connection.a("catalog");
        schema = connection.a("schema");
    }

    private static int readIntSetting(ConnectionProperties properties, String name, int defaultValue) {
        int value = properties.a(name, defaultValue);
        if (value > 0) {
            return value;
        }
        return defaultValue;
    }

    protected void clearSessionId() throws ExecutionException {
        sessionId = null;
        if (connection != null) {
            connection.a("_sessionid", "");
        }
    }

    protected void setSessionId(String id) throws ExecutionException {
        if (connection != null && !StringUtils.H(id) && !id.equals(sessionId)) {
            sessionId = id;
            connection.a("_sessionid", sessionId);
        }
    }

    protected void captureSessionId(MetadataRow row) throws ExecutionException {
        if (sessionIdPending) {
            sessionIdPending = false;
            String value = row.a("sessionid");
            if (connection != null && !StringUtils.H(value) && !value.equals(sessionId)) {
                sessionId = value;
                connection.a("_sessionid", sessionId);
            }
        }
    }

    protected String resolveCatalog(Request request) throws ExecutionException {
        String name = StringUtils.j(request.c("catalogname"), catalog);
        if (StringUtils.H(name)) {
            return null;
        }
        return name;
    }

    protected static void appendWhereClause(StringBuilder builder, String column, String operator, String value) {
        if (!StringUtils.H(value)) {
            if (builder.length() == 0) {
                builder.append("where ");
            } else {
                builder.append(" and ");
            }
            builder.append("[").append(escapeBracketName(column)).append("] ").append(operator).append(" '").append(escapeQuote(value)).append("'");
        }
    }

    public static void copySessionId(MetadataRow row, ConnectionProperties properties) throws ExecutionException {
        if (!StringUtils.H(properties.a("_sessionid"))) {
            row.a("_sessionid", properties.a("_sessionid"));
        }
    }

    protected static String escapeBracketName(String name) {
        return name.replace("]", "]]");
    }

    protected static boolean isDaxMode(ConnectionProperties properties) {
        return StringUtils.m(properties.a("QueryMode"), "DAX");
    }

    protected void executeWithNameMapping(Request request, String statement, Hashtable<String, String> mapping, CommandListener listener) throws ExecutionException {
        Object savedMapping = request.f("unique_name_mapping");
        Object savedRenameMap = request.f("renamemap");
        properties.a("command_statement", statement);
        request.a("renamemap", (Object) null);
        request.a("unique_name_mapping", mapping);
        XmlaExecuteCommand command = new XmlaExecuteCommand();
        request.a(command, properties, listener);
        setSessionId(command.getResult());
        request.a("unique_name_mapping", savedMapping);
        request.a("renamemap", savedRenameMap);
    }

    protected static String escapeQuote(String value) {
        if (!StringUtils.H(value)) {
            return value.replace("'", "''");
        }
        return value;
    }

    protected static boolean applySplitMeasures(Request request) throws ExecutionException {
        String splitOn = StringUtils.b(StringUtils.j(((ConnectionProperties) request.f("connection")).a("SplitMeasuresOn"), "MeasureGroup"), " ", "");
        MetadataRow row = request.e();
        boolean measureGroupFirst = StringUtils.e(splitOn, "MeasureGroup", true);
        boolean measureGroupOn = StringUtils.g(splitOn, "MeasureGroup", true);
        boolean displayFolderOn = StringUtils.g(splitOn, "DisplayFolder", true);
        if (!displayFolderOn && !measureGroupOn) {
            throw ErrorFactory.a(new ErrorInfo(ErrorCategory.DATA_SOURCE, 327683,
                    "SplitMeasuresOn should include at least one of the following: 'MeasureGroup', 'DisplayFolder'"));
        }
        String tableName = row.a("tablename");
        String displayFolder = row.a("other:display_folder");
        if (StringUtils.H(tableName) && StringUtils.H(displayFolder)) {
            return false;
        }
        if (!measureGroupOn) {
            tableName = null;
        }
        if (!displayFolderOn) {
            displayFolder = null;
        }
        if (measureGroupFirst && !StringUtils.H(tableName)) {
            displayFolder = null;
        } else if (!measureGroupFirst && !StringUtils.H(displayFolder)) {
            tableName = null;
        }
        if (!StringUtils.H(tableName)) {
            row.a("TableName", tableName);
        } else if (!StringUtils.H(displayFolder)) {
            row.a("TableName", displayFolder);
            row.a("other:isdisplayfolder", "true");
        } else {
            row.a("TableName", "Measures");
            if (!measureGroupOn) {
                row.a("other:isdisplayfolder", "true");
            }
        }
        return true;
    }

    protected static String[] resolveMeasureTable(ConnectionProperties properties, String measureGroupName, String displayFolderName) throws ExecutionException {
        String splitOn = StringUtils.b(StringUtils.j(properties.a("SplitMeasuresOn"), "MeasureGroup"), " ", "");
        boolean measureGroupFirst = StringUtils.e(splitOn, "MeasureGroup", true);
        boolean measureGroupOn = StringUtils.g(splitOn, "MeasureGroup", true);
        boolean displayFolderOn = StringUtils.g(splitOn, "DisplayFolder", true);
        if (!displayFolderOn && !measureGroupOn) {
            throw ErrorFactory.a(new ErrorInfo(ErrorCategory.DATA_SOURCE, 327683,
                    "SplitMeasuresOn should include at least one of: 'MeasureGroup', 'DisplayFolder'"));
        }
        if (!measureGroupOn) {
            measureGroupName = null;
        }
        if (!displayFolderOn) {
            displayFolderName = null;
        }
        if (StringUtils.H(measureGroupName) && StringUtils.H(displayFolderName)) {
            return new String[]{"Measures", "false"};
        }
        if (measureGroupFirst && !StringUtils.H(measureGroupName)) {
            return new String[]{measureGroupName, "false"};
        }
        if (!measureGroupFirst && !StringUtils.H(displayFolderName)) {
            return new String[]{displayFolderName, "true"};
        }
        if (!StringUtils.H(measureGroupName)) {
            return new String[]{measureGroupName, "false"};
        }
        return new String[]{displayFolderName, "true"};
    }
}
