package MelroLor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SapVariablesProcessor extends OlapQueryExecutor implements RestrictionAware, CatalogAware {
  private Hashtable<String, String> variables = null;

  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(Request context) throws OlapException {
    initialize(context);

    RequestInitializer.applyRestrictions(context, properties, connection);

    executeQuery(context);
  }

  @Override
  protected boolean hasResults(List<AxisMemberList> axisList, MemberLevelsQuery discoverer) {
    // An empty axis list still counts as having results when SAP variables were found and none was
    // empty. The discoverer must come from createDiscoverer.
    if (axisList.size() == 0 &&
        (((SapVariableMemberLister)discoverer).isSapVariablesFound() && !((SapVariableMemberLister)discoverer).isEmptyVariableFound())) {
      return true;
    }
    return super.hasResults(axisList, discoverer);
  }

  @Override
  public void executeQuery(Request context) throws OlapException {
    // A bare select from SAPVARIABLES is answered by the metadata writer without building MDX.
    if (isVariablesQuery(context)) {
      VariableMetadataWriter writer = new VariableMetadataWriter();
      writer.execute(context);
    } else {
      // Pass-through statements skip all variable handling.
      mdx = AccessChecker.isPassThrough(connection, (ParsedStatement)context.getAttribute("statement"));
      if (!mdx) {
        ensureVariables(context);
        QueryRequest query = (QueryRequest)((RequestHolder)context.getAttribute("query")).getValue();
        mdxBuilder = createMdxBuilder(query, connection, new ArrayList<AxisMemberList>());
        // This runs only when the connection config has no sap_variables entry. ensureVariables
        // above may already have built them for queries on SAPVARIABLES.
        if (connection.getConfig().get("sap_variables") == null)
          VariableBuilder.build(context, properties, true);
        ((SapVariableClauseBuilder)mdxBuilder).setUseDefaultVariables(connection.getBoolean("AllowDefaultVariables", true));
        properties.put("__SAP_VARIABLES", ((SapVariableClauseBuilder)mdxBuilder).getVariablesClause(query.getWhere()));
        // These values are kept for applyPendingKeys, which copies them into each config row.
        variables = ((SapVariableClauseBuilder)mdxBuilder).getVariableValues();
      }
      super.executeQuery(context);
    }
  }

  @Override
  protected MdxBuilder createMdxBuilder(SqlStatement statement, ConnectionProperties connection, List<AxisMemberList> axisList) throws OlapException {
    // Unsupported statements fail here, before a builder is constructed.
    SapVariableClauseBuilder.checkSupported(statement);
    return new SapVariableClauseBuilder(statement, connection, axisList);
  }

  @Override
  protected MemberLevelsQuery createDiscoverer() {
    return new SapVariableMemberLister();
  }

  /**
   * This is true only for a plain SELECT from SAPVARIABLES that has no join, nested table,
   * subquery, parameters, where, group by, from or order by.
   */
  private boolean isVariablesQuery(Request context) throws OlapException {
    if (AccessChecker.isPassThrough(connection, (ParsedStatement)context.getAttribute("statement")))
      return false;

    RequestHolder holder = (RequestHolder)context.getAttribute("query");
    if (holder == null || holder.getType() != StatementType.SELECT)
      return false;

    QueryRequest query = (QueryRequest)holder.getValue();
    Formatter metadata = query.getTable();
    if (metadata == null)
      return false;

    if (!StringUtils.equalsIgnoreCase(query.getMainTableName(), "SAPVARIABLES"))
      return false;

    if (metadata.getJoin() != null ||
        metadata.getNested() != null ||
        metadata.getSubquery() != null ||
        metadata.getParameters() != null)
      return false;

    // it's some form of select from sapvariables
    if (query.getWhere() != null ||
        query.getGroupBy().size() > 0 ||
        query.getFrom() != null ||
        query.getOrderBy().size() > 0)
      return false;

    return true;
  }

  private void ensureVariables(Request context) throws OlapException {
    if (AccessChecker.isPassThrough(connection, (ParsedStatement)context.getAttribute("statement")))
      return;

    RequestHolder holder = (RequestHolder)context.getAttribute("query");
    if (holder == null || holder.getType() != StatementType.SELECT)
      return;

    QueryRequest query = (QueryRequest)holder.getValue();
    if (!referencesVariables(query.getTable()))
      return;

    VariableBuilder.build(context, properties, true);
  }

  /**
   * The recursion follows joined and nested tables, but not subqueries.
   */
  private boolean referencesVariables(Formatter metadata) throws OlapException {
    if (metadata == null)
      return false;

    if (StringUtils.equalsIgnoreCase(metadata.getName(), "SAPVARIABLES"))
      return true;

    if (metadata.getJoin() != null && referencesVariables(metadata.getJoin().getTable()))
      return true;

    if (metadata.getNested() != null && referencesVariables(metadata.getNested()))
      return true;

    return false;
  }

  protected void convertVariableValues(MetadataRow config) throws OlapException {
    // requote each non-empty variable value whose member type is not VARCHAR
    for (String name : StringUtils.keys((java.util.HashMap<String, Integer>)config.getColumns())) {
      String value = config.getValue(name);
      if (!StringUtils.isEmpty(value) &&
          memberTypes.containsKey(name) && memberTypes.get(name).intValue() != Types.VARCHAR) {
        // Values are unquoted before quoting so that each ends up quoted once.
        value = StringUtils.unquote(value);
        value = StringUtils.quote(value);
        config.put(name, value);
      }
    }
  }

  @Override
  protected void applyPendingKeys(MetadataRow config) throws OlapException {
    // Conversion runs first. Builder variable values then overwrite same-named config entries
    // before the base class applies its keys.
    convertVariableValues(config);

    if (variables != null)
      for (Enumeration<String> keys = StringUtils.keys(variables); keys.hasMoreElements();) {
        String name = keys.nextElement();
        config.put(name, variables.get(name));
      }
    super.applyPendingKeys(config);
  }

  @Override
  protected void createRowIterator(Request context) throws OlapException {
    rowIterator = context.execute(new MetadataRequest(), properties);
    // The fetch size is five pages, e.g. a pageSize of 100 fetches 500 rows.
    rowIterator.setFetchSize(pageSize * 5);
    rowIterator.setTimeout(timeout);
    rowIterator.setPrefetchCount(1);
    ((StateStore)context.getAttribute("statestore")).put("iterator", new IteratorHolder(rowIterator));
  }
}
