package MelroLor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SapVariablesProcessor extends OlapQueryExecutor implements RestrictionAware, CatalogAware {
  private Hashtable<String, String> variables = null;

  @Override
  public String getTypeName() {
    return "";
  }

  @Override
  public void process(ConnectionContext context) throws OlapException {
    initialize(context);

    RequestInitializer.initialize(context, properties, connection);

    executeStatement(context);
  }

  @Override
  protected boolean hasResults(List<AxisMemberList> axisList, MemberLevelsQuery discoverer) {
    if (axisList.size() == 0 &&
        (((SapVariableMemberLister)discoverer).isSapVariablesFound() && !((SapVariableMemberLister)discoverer).isEmptyVariableFound())) {
      return true;
    }
    return super.hasResults(axisList, discoverer);
  }

  @Override
  public void executeStatement(ConnectionContext context) throws OlapException {
    if (isVariablesQuery(context)) {
      VariableMetadataWriter writer = new VariableMetadataWriter();
      writer.loadVariables(context);
    } else {
      mdx = AccessChecker.isPassThrough(connection, (ParsedStatement)context.getAttribute("statement"));
      if (!mdx) {
        ensureVariables(context);
        QueryRequest query = (QueryRequest)((RequestHolder)context.getAttribute("query")).getValue();
        cellSet = createCellSet(query, connection, new ArrayList<AxisMemberList>());
        if (connection.getConfig().get("sap_variables") == null)
          VariableBuilder.build(context, properties, true);
        ((SapVariableClauseBuilder)cellSet).setUseDefaultVariables(connection.getBoolean("AllowDefaultVariables", true));
        properties.put("__SAP_VARIABLES", ((SapVariableClauseBuilder)cellSet).hasSapVariables(query.getSlicer()));
        variables = ((SapVariableClauseBuilder)cellSet).loadHierarchies();
      }
      super.executeStatement(context);
    }
  }

  @Override
  protected CellSet createCellSet(Statement statement, ConnectionProperties connection, List<AxisMemberList> axisList) throws OlapException {
    SapVariableClauseBuilder.checkStatement(statement);
    return new SapVariableClauseBuilder(statement, connection, axisList);
  }

  @Override
  protected MemberLevelsQuery createDiscoverer() {
    return new SapVariableMemberLister();
  }

  private boolean isVariablesQuery(ConnectionContext context) throws OlapException {
    if (AccessChecker.isPassThrough(connection, (ParsedStatement)context.getAttribute("statement")))
      return false;

    RequestHolder holder = (RequestHolder)context.getAttribute("query");
    if (holder == null || holder.getType() != RequestType.SELECT)
      return false;

    QueryRequest query = (QueryRequest)holder.getValue();
    Formatter metadata = query.getMetadata();
    if (metadata == null)
      return false;

    if (!StringUtils.equalsIgnoreCase(query.getTableName(), "SAPVARIABLES"))
      return false;

    if (metadata.getInner() != null ||
        metadata.getOuter() != null ||
        metadata.getLevelSpec() != null ||
        metadata.getMeasureSpec() != null)
      return false;

    // it's some form of select from sapvariables
    if (query.getSlicer() != null ||
        query.getProjections().size() > 0 ||
        query.getFrom() != null ||
        query.getOrderBy().size() > 0)
      return false;

    return true;
  }

  private void ensureVariables(ConnectionContext context) throws OlapException {
    if (AccessChecker.isPassThrough(connection, (ParsedStatement)context.getAttribute("statement")))
      return;

    RequestHolder holder = (RequestHolder)context.getAttribute("query");
    if (holder == null || holder.getType() != RequestType.SELECT)
      return;

    QueryRequest query = (QueryRequest)holder.getValue();
    if (!referencesVariables(query.getMetadata()))
      return;

    VariableBuilder.build(context, properties, true);
  }

  private boolean referencesVariables(Formatter metadata) throws OlapException {
    if (metadata == null)
      return false;

    if (StringUtils.equalsIgnoreCase(metadata.getName(), "SAPVARIABLES"))
      return true;

    if (metadata.getInner() != null && referencesVariables(metadata.getInner().getName()))
      return true;

    if (metadata.isNested() && referencesVariables(metadata.getOuter()))
      return true;

    return false;
  }

  protected void convertVariableValues(ConfigStore config) throws OlapException {
    // requote each non-empty variable value whose member type is not 12
    for (String name : config.keys()) {
      String value = config.get(name);
      if (!StringUtils.isEmpty(value) &&
          memberTypes.containsKey(name) && memberTypes.get(name).intValue() != 12) {
        value = StringUtils.unquote(value);
        value = StringUtils.quote(value);
        config.put(name, value);
      }
    }
  }

  @Override
  protected void applyPendingKeys(ConfigStore config) throws OlapException {
    convertVariableValues(config);

    if (variables != null)
      for (Enumeration<String> keys = StringUtils.keys(variables); keys.hasMoreElements();) {
        String name = keys.nextElement();
        config.put(name, variables.get(name));
      }
    super.applyPendingKeys(config);
  }

  @Override
  protected void createRowIterator(ConnectionContext context) throws OlapException {
    rowIterator = NumberConverter.create(new MetadataRequest(), properties);
    rowIterator.setCapacity(batchSize * 5);
    rowIterator.setLimit(threshold);
    rowIterator.setThreads(1);
    ((StateStore)context.getAttribute("statestore")).put("iterator", new ExecutorIterator(rowIterator));
  }
}
