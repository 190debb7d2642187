/*
 * Builds MDX for SAP data sources and appends a SAP VARIABLES clause that names each variable with
 * the values it INCLUDES. Values come from EQUAL and IN predicates in the WHERE clause on columns
 * of the SAPVARIABLES table. When there are none, the defaults of the VariableBuilder stored under
 * "sap_variables" in the connection configuration are used, unless defaults are switched off.
 * getVariablesClause stores the cube's catalog and schema in clientNumber and systemId, which
 * formatVariable passes to every builder lookup, and caches the finished clause. Limits, row
 * windows, HAVING joins, filter relevance and member listing are also adapted.
 */
package MelroLor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Builder for SAP data sources which append SAP VARIABLES ... INCLUDING clauses to their queries.
 */
public class SapVariableClauseBuilder
    extends MdxBuilder
{
    /**
     * Query options listed here are reported as unsupported.
     */
    private static final String[]    emptyMarkers    = { "NONEMPTY" };
    private Hashtable<String, String> variableValues = new Hashtable<String, String>();

    private String cachedClause;
    private String clientNumber;
    private String systemId;
    /**
     * When true, the builder's default variable values fill in for a query that supplies none.
     */
    private boolean useDefaultVariables = true;
    
    public SapVariableClauseBuilder(SqlStatement node, ConnectionProperties dsDriver, List<AxisMemberList> axes)
    {
        super(node, dsDriver, axes);

        // Filtering is switched on for every instance, and no clause is cached yet.
        useFilter = true;
        cachedClause = null;
    }

    @Override
    protected boolean supportsOption(String option)
    {
        // For example, "NONEMPTY" is unsupported and any other option is supported.
        return !StringUtils.contains(emptyMarkers, option);
    }
    
    public void setUseDefaultVariables(boolean val)
    {
        useDefaultVariables = val;
    }
    
    @Override
    protected void appendSuffix(StringBuilder buf) throws OlapException
    {
        // The clause is appended only when non-empty, so a query that yields no variables gets no
        // suffix.
        String clause = getVariablesClause(query.getWhere());

        if (!StringUtils.isEmpty(clause))
            buf.append(clause);
    }

    @Override
    protected int getLimit(SqlStatement select)
    {
        int limit = ((QueryRequest)select).getLimit();

        // A zero or negative limit means none was given and becomes 1000000.
        if (limit <= 0)
            limit = 1000000;

        return limit;
    }

    @Override
    protected void appendRowWindow(StringBuilder buf, SqlStatement select, int initialRecord, boolean appendDelimiter)
    {
        // Negative offsets are clamped to 0. With offset 20, initialRecord 5 and appendDelimiter
        // false, this appends ",20,5)". With appendDelimiter true the last number is 0, giving
        // ",20,0)". Nothing is appended when appendDelimiter is false and initialRecord is 0 or
        // less.
        int rowOffset = Math.max(((QueryRequest)select).getOffset(), 0);
    	if (appendDelimiter || initialRecord > 0) {
    		buf.append(",").append(rowOffset).append(",").append(appendDelimiter ? 0 : initialRecord).append(")");
    	}
    }
    
    public Hashtable<String, String> getVariableValues()
    {
        // Contains the first value of each SAP variable that was used in a query, keyed on "table.column".
        return variableValues;
    }

    // Adds SAP variables to the supplied list given a map of column names and a list of values for each of those columns.
    private void addVariableColumns(List<SapVariable> variables, HashMap<String, ArrayList<String>> mappings)
    {
        // Columns with an empty value list are skipped, so every variable added here has at least
        // one value.
        for (String column : StringUtils.keys(mappings)) {
            ArrayList<String> vals = mappings.get(column);
            if (vals.size() > 0) {
                SapVariable var = new SapVariable();

                var.name = column;
                var.values.addAll(vals);
                variables.add(var);
            }
        }
    }

    public String getVariablesClause(Expression query) throws OlapException
    {
        // The clause is built only while cachedClause is null or empty, so a built clause is
        // reused on later calls whatever expression is passed. The early "" returns below do not
        // set the cache, so those calls repeat the lookup.
        if (StringUtils.isEmpty(cachedClause))
        {
            CubeInfo cubeInfo = AccessChecker.fetchCube(connection, this.query.getTable().getCatalog(),
                        this.query.getTable().getSchema(), this.query.getTable().getName(), true, false);

            // The cube's catalog and schema serve as client number and system id for every
            // VariableBuilder lookup in formatVariable.
            clientNumber = cubeInfo.getCatalog();
            systemId = cubeInfo.getSchema();
            
            VariableBuilder builder = (VariableBuilder)connection.getConfig().get(
                    "sap_variables");
            List<SapVariable> variables = new ArrayList();

            // Variable values are only taken from the query when it reads the SAPVARIABLES table.
            if (hasSapVariables(this.query.getTable()))
                collectVariables(query, variables);
            
            if (variables.size() == 0)
            {
                // With defaults switched off, a query without variables gets an empty clause.
                if (!useDefaultVariables)
                    return "";
                
                // If no variables were found, then we fall back to the default values of the variables.
                HashMap<String, ArrayList<String>> defaultVars = builder.getDefaultValues(clientNumber, systemId);

                if (defaultVars.size() <= 0)
                    return "";

                addVariableColumns(variables, defaultVars);
            }

            StringBuilder buf = new StringBuilder();

            // The header starts on a new line, and variables are joined by a comma and CRLF. Two
            // variables give "\r\nSAP VARIABLES A INCLUDING 1,\r\nB INCLUDING 2".
            if (variables.size() > 0)
                buf.append("\r\nSAP VARIABLES ");

            for (int i = 0; i < variables.size(); i++)
            {
                if (i > 0)
                    buf.append(",\r\n");
                buf.append(formatVariable(variables.get(i), builder));
            }

            cachedClause = buf.toString();
        }

        return cachedClause;
    }

    // Formats a variable record into a SAP variable INCLUDING clause.
    private String formatVariable(SapVariable variable, VariableBuilder builder) throws OlapException
    {
        // Maps the variable name to its real column and type through the builder, then writes
        // "column INCLUDING " followed by values laid out by type. Each value passes through
        // builder.formatValue.
        StringBuilder buf = new StringBuilder();

        String columnName = builder.getVariableColumn(clientNumber, systemId, variable.name);
        int variableType = builder.getVariableType(clientNumber, systemId, variable.name);

        // A name the builder cannot map to a column fails with error 393220.
        if (StringUtils.isEmpty(columnName))
        {
            throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393220,
                variable.name + " is not an actual variable column"));
        }

        buf.append(columnName).append(" INCLUDING ");

        switch (variableType)
        {
            // Values are paired as start and end. Values [a, b, c, d] become "a:b;c:d" after
            // formatting.
            case 2:
                // Intervals must have an even number of values, to indicate start and end points.
                if ((variable.values.size() % 2) != 0) {
                    throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393220, 
                        variable.name + " is an 'Interval' type variable and requires an even number of values to form intervals"));
                }
                for (int i = 0; i < variable.values.size(); i+=2) {
                    if (i > 0)
                        buf.append(";");
                    buf.append(builder.formatValue(clientNumber, systemId, variable.name, variable.values.get(i))).append(":")
                       .append(builder.formatValue(clientNumber, systemId, variable.name, variable.values.get(i+1)));
                }
                break;
            // Lists every value, separated by ", ".
            case 3:
                for (int i = 0; i < variable.values.size(); i++) {
                    if (i > 0)
                        buf.append(", ");
                    buf.append(builder.formatValue(clientNumber, systemId, variable.name, variable.values.get(i)));
                }
                break;
            // Takes exactly one value. values.get(0) is reached only with at least one value,
            // because both collectVariables and addVariableColumns add only variables that have
            // values.
            case 1:
                if (variable.values.size() > 1)
                {
                    throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393220, 
                        variable.name + " is a 'Value' type variable and does not support multiple values"));
                }
                buf.append(builder.formatValue(clientNumber, systemId, variable.name, variable.values.get(0)));
                break;
        }

        // A variable type other than 1, 2 or 3 matches no case, so the text ends right after
        // INCLUDING.
        return buf.toString();
    }

    // Recursively walks the query criteria searching for SapVariables metadata columns.  It then extracts them to apply as
    // SAP variables.
    private void collectVariables(Expression expr, List<SapVariable> varList) throws OlapException
    {
        // A null expression contributes nothing.
        if (expr == null)
            return;
        
        // Both operands are searched, left first, so variables are added in the order they appear
        // in the WHERE clause.
        if (expr instanceof BinaryExpression)
        {
            collectVariables(((BinaryExpression)expr).getLeft(), varList);
            collectVariables(((BinaryExpression)expr).getRight(), varList);
        }
        else if (expr instanceof UnaryExpression)
            collectVariables(((UnaryExpression)expr).getOperand(), varList);
        else if (expr instanceof CallExpression)
        {
            CallExpression cexpr = (CallExpression)expr;

            // Only equality and IN comparisons supply values. Other operators are ignored.
            if (cexpr.getOperator() == ComparisonOperator.EQUAL
                || cexpr.getOperator() == ComparisonOperator.IN)
            {
                // The cube defaults to the query's main table and is replaced by a cube name on
                // the left column reference, or else on the right one.
                String queryCube = StringUtils.normalize(query.getMainTableName());
                String variableTable;
                String tableAlias;

                if (cexpr.getLeft() instanceof AttributeRef && !StringUtils.isEmpty(((AttributeRef)cexpr.getLeft()).getCubeName()))
                    queryCube = StringUtils.normalize(((AttributeRef)cexpr.getLeft()).getCubeName());
                else if (cexpr.getRight() instanceof AttributeRef && !StringUtils.isEmpty(((AttributeRef)cexpr.getRight()).getCubeName()))
                    queryCube = StringUtils.normalize(((AttributeRef)cexpr.getRight()).getCubeName());

                AttributeRef colref;

                // The column reference may sit on either side, with the left preferred. A
                // predicate with neither is ignored.
                if (cexpr.getLeft() instanceof AttributeRef)
                    colref = (AttributeRef)cexpr.getLeft();
                else if (cexpr.getRight() instanceof AttributeRef)
                    colref = (AttributeRef)cexpr.getRight();
                else
                    return;

                // This alias becomes the table part of the variableValues key: the column's table
                // name, or the cube when it has none.
                tableAlias = colref.getTable() != null ? colref.getTable().getName() : queryCube;

                // Only predicates whose cube resolves to the SAPVARIABLES table, ignoring case,
                // are collected.
                variableTable = StringUtils.normalize(this.query.resolveTableName(queryCube));

                if (!StringUtils.equalsIgnoreCase(variableTable, "SAPVARIABLES"))
                    return;

                // Metadata columns such as Name or DataType are rejected with error 393220, since
                // they are not variable columns.
                if (isVariableMetadataColumn(colref.getName()))
                    throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393220, colref.getName() + " is not an actual variable column"));

                SapVariable var = new SapVariable();

                var.name = colref.getName();

                // For IN with a literal array, each non-empty element literal is kept and other
                // entries are skipped. For example, V IN ('A', '', 'B') yields values A and B.
                if (cexpr.getOperator() == ComparisonOperator.IN
                    && cexpr.getRight() instanceof ArrayExpression)
                {
                    for (Expression vexp : ((ArrayExpression)cexpr.getRight()).getValues())
                    {
                        if (!(vexp instanceof Element))
                            continue;

                        String value = ((Element)vexp).getValue().asString("");

                        if (!StringUtils.isEmpty(value))
                            var.values.add(value);
                    }
                }
                else
                {
                    // Otherwise one side must be a literal. The right side is taken when both are.
                    if (!(cexpr.getLeft() instanceof Element) && !(cexpr.getRight() instanceof Element))
                        return;

                    Element lit = (Element)(cexpr.getRight() instanceof Element ? cexpr.getRight() : cexpr.getLeft());
                    String value = lit.getValue().asString("");

                    if (StringUtils.isEmpty(value))
                        return;

                    var.values.add(value);
                }

                // A predicate that yields no value adds no variable.
                if (var.values.size() == 0)
                    return;

                varList.add(var);

                // A later predicate on the same alias and column overwrites the entry. For
                // example, alias S, column V and values [A, B] store "S.V" mapped to "A".
                variableValues.put(tableAlias + "." + var.name, var.values.get(0));
            }
        }
    }

    // Recursively checks a query's tables to determine whether or not it should be examined for SAP variables to process.
    private boolean hasSapVariables(Formatter curq) throws OlapException
    {
        // Checks the table's own name, then recurses into its join's table, so SAPVARIABLES
        // anywhere along the join chain qualifies.
        if (curq == null)
            return false;
        if (StringUtils.equalsIgnoreCase(curq.getName(), "SAPVARIABLES"))
            return true;
        if (curq.getJoin() != null && hasSapVariables(curq.getJoin().getTable()))
            return true;
        if (curq.getJoin() != null && hasSapVariables(curq.getJoin().getTable()))
            return true;

        return false;
    }

    // Checks whether a given column is one of the metadata columns of the SapVariables table.
    private boolean isVariableMetadataColumn(String columnName)
    {
        // Case-insensitive match against the twelve descriptive columns of SAPVARIABLES.
        return (StringUtils.equalsIgnoreCase(columnName, "Name") ||
		            StringUtils.equalsIgnoreCase(columnName, "IsRequired") ||
		            StringUtils.equalsIgnoreCase(columnName, "DataType") ||
                StringUtils.equalsIgnoreCase(columnName, "VariableType") ||
                StringUtils.equalsIgnoreCase(columnName, "VariableCaption") ||
                StringUtils.equalsIgnoreCase(columnName, "VariableGuid") ||
                StringUtils.equalsIgnoreCase(columnName, "VariableOrdinal") ||
                StringUtils.equalsIgnoreCase(columnName, "ReferenceDimension") ||
                StringUtils.equalsIgnoreCase(columnName, "ReferenceHierarchy") ||
		            StringUtils.equalsIgnoreCase(columnName, "Description") ||
                StringUtils.equalsIgnoreCase(columnName, "ValidValues") ||
                StringUtils.equalsIgnoreCase(columnName, "VariableEntryType"));
    }

    @Override
    protected boolean isFilterRelevant(FilterContext c, boolean hasOrAtDepth)
    {
        // Interested in SAP variables, which requires both the table and that it isn't a metadata column.
        if (StringUtils.equalsIgnoreCase(c.member.getProperty("TableName"), "SAPVARIABLES") && !isVariableMetadataColumn(c.member.getUniqueName()))
            return true;
        
        // A measures-only query treats every filter as relevant.
        if (AccessQueryTranslator.isMeasuresOnly(query))
            return true;
        
        return false;
    }


    /**
     * Overridden to handle the case where we are retrieving all members and there are no other levels to join.
     */
    @Override
    protected void appendCalculatedMembers(
        StringBuilder buf, int indentLevel, MemberSet maxLevel,
        LevelRef levelRef, LevelRef tabLevel,
        Hashtable<String, Integer> levelIndexes,
        boolean firstTabLevel)
    {
        // Special case for no ordering, where tabLevel is not set.
        if (firstTabLevel && tabLevel == null)
        {
            // Lists every member of the level at the given indent. A level with unique name
            // "[D].[L]" gives "[D].[L].MEMBERS".
            appendIndent(buf, indentLevel);
            buf.append(levelRef.uniqueName).append(".MEMBERS");
        }
        else
            super.appendCalculatedMembers(buf, indentLevel, maxLevel, levelRef,
                tabLevel, levelIndexes, firstTabLevel);
    }
    
    // Joins the conditions with AND; the column is used when no aggregate is given.
    @Override
    protected void appendHaving(StringBuilder having, String agg, String op, String rval, String column)
    {
        // A first call with agg "SUM(x)", op ">" and rval "5" appends "SUM(x) > 5". A later call
        // with an empty agg, column "Y", op "=" and rval "1" adds CRLF, one indent level and "AND
        // Y = 1".
        if (having.length() > 0)
        {
            having.append("\r\n");
            appendIndent(having, 1);
            having.append("AND ");
        }

        if (StringUtils.isEmpty(agg))
            having.append(column).append(" ").append(op).append(" ").append(rval);
        else
            having.append(agg).append(" ").append(op).append(" ").append(rval);
    }

    @Override
    public void buildFilter(List<AxisMemberList> axes) throws OlapException
    {
        // Queries whose main table VariableTableFilter does not reference, and that are not
        // measures-only, use the base filtering.
        if (!VariableTableFilter.isReferenced(query.getMainTableName()) && !AccessQueryTranslator.isMeasuresOnly(query))
        {
            super.buildFilter(axes);
            return;
        }

        // The condition is not turned into a filter; it is recorded as unsupported instead.
        unsupportedNodes.add(query.getWhere());
    }

    // A variable of the SAPVARIABLES table with the values the WHERE gives it.
    static class SapVariable
    {
        String name;
        /**
         * Values in the order they were found. For variables taken from the query, the first is
         * the one stored in variableValues.
         */
        List<String> values = new ArrayList<String>();
    }
}
