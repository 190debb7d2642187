/*
 * Translates a parsed SQL SELECT into the text of an MDX query against a cube. buildMdx runs the
 * phases in a fixed order. collectAxes and collectHierarchies sort the selected and grouped
 * columns into row hierarchies, plain measures and calculated measure specs, and cache cube and
 * column metadata per lower-case table name in cubes and hierarchies. resolveAxis then turns the
 * WHERE tree into member-set filters or HAVING conditions. Last, the WITH MEMBER, SELECT, FROM,
 * WHERE and CELL PROPERTIES parts are assembled. buildFilter repeats the collection and WHERE
 * analysis without emitting text, and protected hooks let subclasses change options, paging and
 * suffix.
 */
package MelroLor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Holds per-query state in fields that buildMdx and buildFilter reset at their start, so one
 * instance should not serve two generations at the same time.
 */
public class MdxBuilder
{
  // Markers returned by resolveAxis: a filter that can never match, and a filter moved into HAVING
  private final MemberSet invalidMember = new MemberSet("INVALID");
  /**
   * Both markers are compared by reference (==) in resolveAxis and buildMdx, so their label
   * strings carry no meaning; a result whose first element is invalidMember makes buildMdx stop
   * without writing a statement.
   */
  private final MemberSet measureMember = new MemberSet("MEASURE");
  /**
   * Set to null when buildMdx finds nothing to select; the early return on an invalid filter
   * leaves it and empty as they were.
   */
  protected String statement = "";
  /**
   * True only after buildMdx finds no measures, no calculated measures and no row hierarchies.
   */
  protected boolean empty;
  /**
   * True inside buildFilter, where resolveAxis records every supported dimension filter even
   * without known members for its level.
   */
  protected boolean collectOnly;
  protected SqlStatement query;
  protected ConnectionProperties connection;
  protected List<AxisMemberList> memberSets;
  /**
   * WHERE and HAVING sub-expressions that could not be expressed in MDX; cleared at the start of
   * each generation and read by callers afterwards.
   */
  public List<Expression> unsupportedNodes = new ArrayList<>();
  /**
   * Keyed by lower-case table name, filled lazily by loadCube, collectAttribute, loadHierarchies
   * and appendMeasure so each cube is fetched at most once per generation.
   */
  protected Hashtable<String, CubeInfo> cubes;
  /**
   * Column metadata per cube, under the same lower-case keys as cubes; lookups that use findColumn
   * or getColumn depend on the table having been loaded first.
   */
  protected Hashtable<String, DimensionIndex> hierarchies;
  /**
   * Filled by collectAttribute when ExposeMemberKeys is on and a measure column has a key
   * property; buildMdx appends these after the ordinary measure specs.
   */
  private Vector<MeasureSpec> memberKeyMeasures;
  /**
   * When true and a HAVING clause exists, the row set is wrapped in FILTER(...) with the clause as
   * its second argument instead of following the set.
   */
  protected boolean useFilter = false;

  /**
   * Only stores its arguments; no metadata is fetched until generate or buildFilter runs.
   */
  public MdxBuilder(SqlStatement query, ConnectionProperties connection, List<AxisMemberList> memberSets)
  {
    this.query = query;
    this.connection = connection;
    this.memberSets = memberSets;
  }

  /**
   * A paged call always gets both offset and limit parameters in SUBSET, even with no LIMIT in the
   * query.
   */
  public void generate(String cubeName, boolean paged)
    throws OlapException
  {
    buildMdx(cubeName, paged);
  }

  public String getStatement()
  {
    return this.statement;
  }

  public boolean isEmpty()
  {
    return this.empty;
  }

  /**
   * Rejects anything other than a QueryRequest, and any query whose main table is a subquery.
   */
  public static void checkSupported(SqlStatement query)
    throws OlapException
  {
    if (!(query instanceof QueryRequest))
      throw ErrorFactory.create("SqlException", "Only SELECT statements are currently supported.", new Object[0]);
    if (((QueryRequest)query).getTable().getSubquery() != null)
      throw ErrorFactory.create("SqlException", "Subqueries are not supported.", new Object[0]);
  }

  /**
   * Returns true for every option in this class; buildMdx only asks about NONEMPTY, emitting
   * NONEMPTY(set, {measures}) when true and a NON EMPTY keyword before the rows axis when false.
   */
  protected boolean supportsOption(String option)
  {
    return true;
  }

  protected void setMemberSets(List<AxisMemberList> memberSets)
  {
    this.memberSets = memberSets;
  }

  /**
   * The order of steps matters: metadata must be loaded before WHERE analysis, WHERE must be
   * analysed before HAVING and ORDER BY are appended, and measure definitions need the filter set
   * built from the WHERE result.
   */
  protected void buildMdx(String cubeName, boolean paged)
    throws OlapException
  {
    Vector<String> measures = new Vector<>();
    Vector<String> hierarchyNames = new Vector<>();
    Vector<MeasureSpec> measureSpecs = new Vector<>();
    this.cubes = new Hashtable<>();
    this.hierarchies = new Hashtable<>();
    Hashtable<String, MemberSet> axisSets = new Hashtable<>();
    Hashtable<String, Integer> levelIndexes = new Hashtable<>();
    Hashtable<String, String> measureAliases = new Hashtable<>();
    Vector<SortSpec> sortSpecs = new Vector<>();
    // A limit of zero or below means no LIMIT to appendRowWindow and checkRowLimit.
    int limit = getLimit(this.query);
    // Maps each level name to its position in memberSets; if a level appears twice the later index
    // wins.
    for (int i = 0; i < this.memberSets.size(); i++)
      levelIndexes.put(this.memberSets.get(i).levelName, Integer.valueOf(i));
    // Select columns are processed before GROUP BY columns, so hierarchyNames can hold duplicates
    // that StringUtils.distinct removes later.
    collectAxes(axisSets, hierarchyNames, measures, measureSpecs, measureAliases);
    collectHierarchies(axisSets, hierarchyNames);
    // Member-key measures are added after the ordinary specs, so their definitions follow in the
    // WITH section.
    if (StringUtils.toBoolean(this.connection.getProperty("ExposeMemberKeys"), false))
      for (int i = 0; i < this.memberKeyMeasures.size(); i++)
        measureSpecs.add(this.memberKeyMeasures.get(i));
    Hashtable<String, AxisMemberList> levelMembers = new Hashtable<>();
    this.unsupportedNodes.clear();
    for (AxisMemberList memberList : this.memberSets)
      levelMembers.put(memberList.levelName, memberList);
    // The row estimate only sees axis sets from SELECT and GROUP BY, since WHERE has not been
    // resolved yet.
    checkRowLimit(axisSets, levelMembers, limit);
    // Only plain measures are sorted; calculated measures and the constant measure are appended
    // later in definition order.
    Collections.sort(measures);
    Collections.sort(hierarchyNames);
    // Makes sure every table in the join chain has metadata before resolveAxis looks up WHERE
    // columns by table.
    loadHierarchies();
    StringBuilder havingClause = new StringBuilder();
    // Turned off so resolveAxis keeps a level filter only when members are known for that level.
    this.collectOnly = false;
    // HAVING text for measure conditions in WHERE accumulates in havingClause here, before the
    // HAVING clause of the query is appended.
    List<MemberSet> filterSets = resolveAxis(this.query.getWhere(), axisSets, levelMembers, havingClause);
    // A filter that can never match yields no statement.
    if ((filterSets.size() > 0) && (filterSets.get(0) == this.invalidMember))
      return;
    StringBuilder filterSet = new StringBuilder();
    List<MemberSet> axisFilterSets = new ArrayList<>();
    List<MemberSet> slicerFilterSets = new ArrayList<>();
    List<MemberSet> allFilterSets = new ArrayList<>();
    // Measure markers are skipped because their conditions already sit in havingClause; onAxis
    // separates hierarchies also on the rows axis from hierarchies that are only sliced.
    for (MemberSet memberSet : filterSets)
    {
      if (memberSet == this.measureMember)
        continue;
      if (memberSet.onAxis)
        axisFilterSets.add(memberSet);
      else
        slicerFilterSets.add(memberSet);
      allFilterSets.add(memberSet);
    }
    // With GROUP BY, only on-axis filters go into the filter set used by aggregate measures and
    // slicer filters go to WHERE; without GROUP BY every filter feeds the measure definitions.
    if (((NestedStatement)this.query).getGroupBy().size() > 0)
      appendCrossJoinList(filterSet, axisFilterSets, 0, levelIndexes);
    else
      appendCrossJoinList(filterSet, allFilterSets, 0, levelIndexes);
    // HAVING conditions of the query are appended after those moved out of WHERE and joined with
    // AND by appendHaving.
    appendAxisNode(((QueryRequest)this.query).getHaving(), havingClause, measureAliases, axisSets, hierarchyNames, measures, measureSpecs);
    // May register extra measures and row hierarchies, so it has to run before the measure list
    // and the rows axis are written.
    addSortSpecs(sortSpecs, ((QueryRequest)this.query).getOrderBy(), measureAliases, axisSets, hierarchyNames, measures, measureSpecs);
    StringBuilder mdx = new StringBuilder();
    List<String> memberDefinitions = new ArrayList<>();
    // With no measures but some row hierarchies, a constant measure with value 1 is defined so
    // axis 0 and NONEMPTY still have a measure to work on.
    if ((measures.size() == 0) && (measureSpecs.size() == 0))
    {
      if (hierarchyNames.size() <= 0)
      {
        this.statement = null;
        this.empty = true;
        return;
      }
      memberDefinitions.add("[Measures].[Microsoft.Mashup.Engine.One] AS 1");
      measures.add("[Measures].[Microsoft.Mashup.Engine.One]");
    }
    StringBuilder memberDefinition = new StringBuilder();
    // Each spec becomes one calculated member, and its name is added to measures so it appears on
    // axis 0 and inside NONEMPTY.
    for (MeasureSpec measureSpec : measureSpecs)
    {
      memberDefinition.setLength(0);
      appendMeasure(memberDefinition, measureSpec, filterSets, levelIndexes, filterSet);
      memberDefinitions.add(memberDefinition.toString());
      measures.add("[Measures].[" + measureSpec.name + "]");
    }
    // Only the first definition carries WITH; each MEMBER is followed by a blank line.
    for (int i = 0; i < memberDefinitions.size(); i++)
    {
      if (i == 0)
        mdx.append("WITH ");
      mdx.append("MEMBER ").append(memberDefinitions.get(i)).append("\r\n\r\n");
    }
    // With rows but no HAVING, the measures become "SELECT {...} ON 0"; with no rows, the HAVING
    // text goes between the measure set and ON 0.
    if (measures.size() > 0)
    {
      appendSelectList(measures, mdx);
      if ((hierarchyNames.size() <= 0) && (havingClause.length() != 0))
      {
        if (havingClause.length() > 0)
        {
          mdx.append("\r\n");
          mdx.append(havingClause);
          mdx.append("\r\n");
          appendIndent(mdx, 1);
          mdx.append("ON 0");
        }
      }
      else
        mdx.append(" ON 0");
    }
    // Axis 1 is nested as [NON EMPTY] [FILTER(] SUBSET( ORDER(... NONEMPTY(crossjoin, {measures})
    // ..., key, dir) ..., offset[, limit]) [, having)] and ends with PROPERTIES MEMBER_CAPTION ON
    // 1; indent tracks the open depth.
    if (hierarchyNames.size() > 0)
    {
      int indent = 0;
      mdx.append(",\r\n");
      if (!supportsOption("NONEMPTY"))
      {
        appendIndent(mdx, 1 + indent);
        mdx.append("NON EMPTY\r\n");
      }
      if ((this.useFilter) && (havingClause.length() > 0))
      {
        appendIndent(mdx, 1 + indent);
        mdx.append("FILTER(\r\n");
        indent++;
      }
      appendIndent(mdx, 1 + indent);
      mdx.append("SUBSET(\r\n");
      indent++;
      // One ORDER( opens per sort spec; since addSortSpecs inserts at the front, the first ORDER
      // BY column becomes the outermost ORDER and is applied last.
      for (int i = 0; i < sortSpecs.size(); i++)
      {
        appendIndent(mdx, 1 + indent);
        mdx.append("ORDER(\r\n");
        indent++;
      }
      if (measures.size() > 0)
      {
        appendIndent(mdx, 1 + indent);
        if (supportsOption("NONEMPTY"))
          mdx.append("NONEMPTY(\r\n");
        indent++;
      }
      // Duplicate hierarchy names are removed here so no hierarchy is crossjoined with itself.
      appendCrossJoin(mdx, StringUtils.distinct(StringUtils.toArray(hierarchyNames)), indent, axisSets, levelIndexes);
      // Completes NONEMPTY by listing every measure, so row tuples that are empty for all measures
      // are dropped.
      if ((measures.size() > 0) && (supportsOption("NONEMPTY")))
      {
        mdx.append(",\r\n");
        appendIndent(mdx, 1 + indent);
        mdx.append("{\r\n");
        for (int i = 0; i < measures.size(); i++)
        {
          appendIndent(mdx, 2 + indent);
          mdx.append(measures.get(i)).append(i + 1 < measures.size() ? ",\r\n" : "\r\n");
        }
        appendIndent(mdx, 1 + indent);
        mdx.append("}\r\n");
        appendIndent(mdx, indent);
        mdx.append(")");
      }
      // Closes the ORDER calls from the inside out, writing each sort key and direction and
      // lowering indent once per spec.
      for (int i = 0; i < sortSpecs.size(); i++)
      {
        SortSpec sortSpec = sortSpecs.get(i);
        mdx.append(",\r\n");
        appendIndent(mdx, indent);
        if (sortSpec.expression != null)
          mdx.append(sortSpec.expression);
        else
        {
          // Sorts on the caption of the ancestor at the sort column's level: with a deepest axis
          // level of 3 and a sort level of 1, .Parent is appended twice.
          mdx.append(sortSpec.memberSet.hierarchy).append(".CurrentMember");
          int deepestLevel = sortSpec.memberSet.fromLevel.number;
          if (sortSpec.memberSet.toLevel != null)
            deepestLevel = sortSpec.memberSet.toLevel.number;
          for (int level = sortSpec.level; level < deepestLevel; level++)
            mdx.append(".Parent");
          mdx.append(".MEMBER_CAPTION");
        }
        mdx.append(", " + sortSpec.direction + "\r\n");
        appendIndent(mdx, --indent);
        mdx.append(")");
      }
      mdx.append("\r\n");
      appendIndent(mdx, 1);
      // appendRowWindow writes the closing parenthesis of SUBSET.
      appendRowWindow(mdx, this.query, limit, paged);
      // Closes FILTER with the HAVING text as its condition; indent is lowered for the PROPERTIES
      // line.
      if ((this.useFilter) && (havingClause.length() > 0))
      {
        mdx.append(",\r\n");
        appendIndent(mdx, indent - 1);
        mdx.append(havingClause);
        mdx.append(")");
        indent--;
      }
      mdx.append("\r\n");
      // Without FILTER, the HAVING text follows the row set directly, before PROPERTIES.
      if ((havingClause.length() > 0) && (!this.useFilter))
      {
        mdx.append("\r\n");
        mdx.append(havingClause);
      }
      appendIndent(mdx, indent);
      mdx.append("PROPERTIES MEMBER_CAPTION ON 1\r\n");
    }
    else
    {
      mdx.append("\r\n");
    }
    mdx.append("FROM [").append(cubeName).append("]");
    // The slicer is only written when WHERE exists and slicer sets remain, and either no
    // calculated measures exist or GROUP BY is present; otherwise those filters already sit inside
    // the measure definitions.
    if ((this.query.getWhere() != null) && (slicerFilterSets.size() > 0) && ((measureSpecs.size() == 0) || (((NestedStatement)this.query).getGroupBy().size() > 0)))
    {
      StringBuilder whereClause = new StringBuilder();
      appendCrossJoinList(whereClause, slicerFilterSets, 0, levelIndexes);
      if (whereClause.length() > 0)
      {
        mdx.append("\r\n");
        mdx.append("WHERE\r\n");
        mdx.append(whereClause);
      }
    }
    // The builder always holds the FROM clause by now, so only the VALUE cell property is
    // requested every time.
    mdx.append(mdx.length() > 0 ? "\r\nCELL PROPERTIES VALUE" : "");
    appendSuffix(mdx);
    this.statement = mdx.toString();
  }

  /**
   * Hook for subclasses to add trailing text; empty here.
   */
  protected void appendSuffix(StringBuilder mdx)
    throws OlapException
  {
  }

  /**
   * Reads the LIMIT of the SELECT; subclasses may take it from elsewhere.
   */
  protected int getLimit(SqlStatement query)
  {
    return ((QueryRequest)query).getLimit();
  }

  /**
   * Closes SUBSET with the @-prefixed offset and limit parameter names; with no paging and no
   * positive limit only the offset is given, so the subset runs to the end of the set.
   */
  protected void appendRowWindow(StringBuilder mdx, SqlStatement query, int limit, boolean paged)
  {
    if ((paged) || (limit > 0))
      mdx.append(",@").append("__CDATA_OFFSET").append(",@").append("__CDATA_LIMIT").append(")");
    else
      mdx.append(",@").append("__CDATA_OFFSET").append(")\r\n");
  }

  /**
   * Estimates the row count as the product, over dimensions, of the largest cardinality of any
   * on-axis set in that dimension. Example: Date at 365 and Product at 200 give 73,000 rows.
   */
  private void checkRowLimit(Hashtable<String, MemberSet> axisSets, Hashtable<String, AxisMemberList> levelMembers, int limit)
    throws OlapException
  {
    // Defaults to 1,000,000; zero or a negative value turns the check off.
    long rowLimit = StringUtils.toInt(this.connection.getProperty("ResponseRowLimit"), 1000000);
    if (rowLimit > 0L)
    {
      Hashtable<String, Integer> dimensionSizes = new Hashtable<>();
      // Kept as a double so large products do not overflow an int.
      double rows = 1.0D;
      Enumeration<String> setKeys = axisSets.keys();
      while (setKeys.hasMoreElements())
      {
        MemberSet memberSet = axisSets.get(setKeys.nextElement());
        if (!memberSet.onAxis)
          continue;
        String levelName = "";
        // The deepest level of the range decides the cardinality, falling back to fromLevel, and
        // to 1 when the set has neither.
        int cardinality = 1;
        if (memberSet.toLevel != null)
        {
          levelName = memberSet.toLevel.uniqueName;
          cardinality = memberSet.toLevel.cardinality;
        }
        else if (memberSet.fromLevel != null)
        {
          levelName = memberSet.fromLevel.uniqueName;
          cardinality = memberSet.fromLevel.cardinality;
        }
        // An explicit member list for the level replaces the metadata cardinality with its member
        // count.
        if (levelMembers.containsKey(levelName))
          cardinality = levelMembers.get(levelName).members.size();
        if (cardinality > 0)
        {
          int knownSize = 0;
          // Hierarchies of one dimension count once, by their largest cardinality.
          if (dimensionSizes.containsKey(memberSet.dimension))
            knownSize = dimensionSizes.get(memberSet.dimension).intValue();
          if (cardinality > knownSize)
            dimensionSizes.put(memberSet.dimension, Integer.valueOf(cardinality));
        }
      }
      Enumeration<String> dimensions = dimensionSizes.keys();
      while (dimensions.hasMoreElements())
        rows *= (double)dimensionSizes.get(dimensions.nextElement()).intValue();
      // Only estimates above ResponseRowLimit are checked further.
      if (rows > rowLimit)
      {
        // Throws the plain over-limit error when there is no LIMIT or the LIMIT does not cut the
        // estimate. Example: with ResponseRowLimit 1,000, an estimate of 50,000 and no LIMIT, this
        // fails.
        if ((limit <= 0) || (rows <= limit) || ((limit >= 0) && (limit >= rows)))
        {
          String message = "The total number of rows selected will be [" + StringUtils.formatNumber(rows) + "], which exceeds [" + StringUtils.formatNumber(rowLimit) + "], the value specified in the " + "ResponseRowLimit" + " connection property. Either set " + "ResponseRowLimit" + " to a higher value, or modify your query to select less data.";
          throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393220, message));
        }
        // A LIMIT below the estimate is accepted while the estimate stays under 1,000,000 (50,000
        // rows with LIMIT 100 passes); from 1,000,000 rows on, the crossjoin error below is raised
        // even with a LIMIT.
        if ((limit >= 0) && (rows < 1000000.0D) && (limit < rows))
          return;
        String message = "The total number of rows SSAS must calculate for the crossjoin is [" + StringUtils.formatNumber(rows) + "], which exceeds [" + StringUtils.formatNumber(rowLimit) + "], the value specified in the " + "ResponseRowLimit" + " connection property. Although LIMIT is set to [" + StringUtils.formatInteger(limit) + "], it will be applied in SSAS after the crossjoin has taken place and " + " will still likely result in a very slow response time. Please set " + "ResponseRowLimit" + " to a higher value, or modify " + " your query to select less data.";
        throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393220, message));
      }
    }
  }

  /**
   * Writes "Measures.[name] AS ..." for one spec. The function wraps the expression only for
   * COUNT, or for other aggregates when a filter set exists and there is no GROUP BY; otherwise
   * the bare expression is used.
   */
  private void appendMeasure(StringBuilder definition, MeasureSpec measureSpec, List<MemberSet> filterSets, Hashtable<String, Integer> levelIndexes, StringBuilder filterSet)
    throws OlapException
  {
    definition.setLength(0);
    definition.append("Measures.[").append(measureSpec.name).append("] AS ");
    // The condition below reads as aggregate AND ((filter set present AND no GROUP BY) OR COUNT).
    boolean aggregate = isAggregateName(measureSpec.function);
    boolean count = StringUtils.equalsIgnoreCase(measureSpec.function, "count");
    // COUNT always takes the wrapped form, because it needs a set to count over even without
    // filters.
    if ((aggregate) && ((filterSet.length() != 0) && (((NestedStatement)this.query).getGroupBy().size() <= 0) || (count)))
    {
      definition.append(measureSpec.function).append(" (\r\n");
      // COUNT over no specific column, such as a wildcard, counts over a crossjoin of the deepest
      // level of each hierarchy: grouped hierarchies use CurrentMember, hierarchies with known
      // members use DESCENDANTS of those members, and all others use AllMembers.
      if ((count) && (measureSpec.memberSet == null))
      {
        QueryRequest queryContext = (QueryRequest)this.query;
        ArrayList<Formatter> tables = new ArrayList<>();
        HashMap<String, String> groupedHierarchies = new HashMap<>();
        HashMap<String, String> deepestLevels = new HashMap<>();
        HashMap<String, Integer> levelNumbers = new HashMap<>();
        HashMap<String, String> levelHierarchies = new HashMap<>();
        // Grouped hierarchies are recorded first so that collectLevel skips them when it scans the
        // cube columns below.
        for (Expression expression : queryContext.getGroupBy())
        {
          AttributeRef column = (AttributeRef)expression;
          Formatter columnTable = column.getTable();
          Formatter table;
          if (column.getTable() == null)
            table = queryContext.getTable();
          else
            table = queryContext.getTable(columnTable.getName());
          ColumnMetadata properties = this.hierarchies.get(table.getName().toLowerCase()).findColumn(column.getName());
          String hierarchy = properties.getProperty("other:hierarchyuniquename");
          groupedHierarchies.put(hierarchy, hierarchy);
          collectLevel(properties, deepestLevels, levelNumbers, levelHierarchies, null);
        }
        // A wildcard spec carries its own table; otherwise every table of the join chain is
        // scanned.
        if (measureSpec.table == null)
          tables = collectLeaves();
        else
          tables.add(measureSpec.table);
        for (Formatter leaf : tables)
        {
          Formatter table = queryContext.getTable(leaf.getName());
          String tableKey = table.getName().toLowerCase();
          // Metadata is fetched here if no earlier step loaded the table.
          if (!this.cubes.containsKey(tableKey))
          {
            CubeInfo cube = AccessChecker.fetchCube(this.connection, table.getCatalog(), table.getSchema(), table.getName(), true, false);
            this.cubes.put(tableKey, cube);
            this.hierarchies.put(tableKey, AccessChecker.fetchColumns(this.connection, cube.getCatalog(), cube.getSchema(), cube.getCubeName()));
          }
          DimensionIndex index = this.hierarchies.get(tableKey);
          for (int i = 0; i < index.getColumnCount(); i++)
            collectLevel(index.getColumn(i), deepestLevels, levelNumbers, levelHierarchies, groupedHierarchies);
        }
        // Maps each hierarchy to the members listed for one of its levels, via the
        // level-to-hierarchy map filled by collectLevel.
        HashMap<String, List<String>> hierarchyMembers = new HashMap<>();
        for (AxisMemberList memberList : this.memberSets)
          hierarchyMembers.put(levelHierarchies.get(memberList.levelName), memberList.members);
        // An empty set is counted when no dimension level was found.
        if (deepestLevels.size() == 0)
        {
          definition.append("{}");
        }
        else
        {
          // Sorting the hierarchy names keeps the crossjoin order stable between runs.
          String[] hierarchyKeys = StringUtils.sortedKeys(deepestLevels, true);
          int openCrossJoins = 0;
          // Nests to the right: hierarchies A, B, C give CROSSJOIN(a,CROSSJOIN(b,c)), with one ")"
          // per opened CROSSJOIN added after the loop.
          for (int i = 0; i < hierarchyKeys.length; i++)
          {
            String hierarchy = hierarchyKeys[i];
            boolean notLast = i < hierarchyKeys.length - 1;
            boolean grouped = groupedHierarchies.containsKey(hierarchy);
            if (i > 0)
              definition.append(",");
            if (notLast)
            {
              openCrossJoins++;
              definition.append("CROSSJOIN(");
            }
            // Hierarchies with known members take priority over grouped ones, so a filtered
            // grouped hierarchy is counted by its members, not by CurrentMember.
            String level = deepestLevels.get(hierarchy);
            if (hierarchyMembers.containsKey(hierarchy))
            {
              definition.append("DESCENDANTS(").append("{");
              List<String> members = hierarchyMembers.get(hierarchy);
              for (int j = 0; j < members.size(); j++)
              {
                if (j > 0)
                  definition.append(",");
                definition.append(members.get(j));
              }
              definition.append("},").append(level).append(", SELF)");
            }
            else if (grouped)
            {
              definition.append(hierarchy).append(".CurrentMember");
            }
            else
            {
              definition.append(level).append(".AllMembers");
            }
          }
          while (openCrossJoins > 0)
          {
            openCrossJoins--;
            definition.append(")");
          }
        }
      }
      else if ((count) && (measureSpec.memberSet.hierarchy == null))
      {
        definition.append("{}");
      }
      else if (count)
      {
        // The counted column's level is the start. If a WHERE filter set on the same hierarchy has
        // levels, the two levels form a range swapped so fromLevel is the shallower one; for
        // example filter level 1 and counted level 3 give from 1 and to 3.
        LevelRef fromLevel = measureSpec.memberSet.levels.get(0);
        LevelRef toLevel = null;
        // Only the first matching filter set is used.
        for (MemberSet memberSet : filterSets)
        {
          if ((!memberSet.hierarchy.equals(measureSpec.memberSet.hierarchy)) || (memberSet.levels.size() <= 0))
            continue;
          toLevel = fromLevel;
          fromLevel = memberSet.levels.get(0);
          if (fromLevel.number > toLevel.number)
          {
            LevelRef swap = fromLevel;
            fromLevel = toLevel;
            toLevel = swap;
          }
          break;
        }
        // With a range this counts the descendants of the filter level's members at the deeper
        // level; with no range it counts the descendants of the hierarchy's CurrentMember at the
        // counted level, SELF in both cases.
        appendCalculatedMembers(definition, 1, measureSpec.memberSet, fromLevel, toLevel, levelIndexes, true);
      }
      else
      {
        // Other aggregates apply to the filter set, for example SUM over the crossjoined filter
        // members of the column's measure expression.
        definition.append(filterSet).append(",\r\n").append("    ").append(measureSpec.expression);
      }
      definition.append("\r\n)");
    }
    else
    {
      // Without a wrapper the definition is the expression built by formatFunctionCall with names
      // left out.
      definition.append(measureSpec.expression).append("\r\n");
    }
  }

  /**
   * Keeps, per hierarchy, the level with the highest level number; a column at level 3 replaces a
   * recorded level 1 but not the reverse.
   */
  private void collectLevel(ColumnMetadata properties, HashMap<String, String> deepestLevels, HashMap<String, Integer> levelNumbers, HashMap<String, String> levelHierarchies, HashMap<String, String> skippedHierarchies)
    throws OlapException
  {
    if (StringUtils.equalsIgnoreCase(properties.getProperty("other:olaptype"), "Measure"))
      return;
    String levelName = properties.getProperty("other:leveluniquename");
    if (levelName.equals("CDATA_REFERENCE"))
      return;
    String hierarchy = properties.getProperty("other:hierarchyuniquename");
    if ((skippedHierarchies != null) && (skippedHierarchies.containsKey(hierarchy)))
      return;
    // A missing level number counts as 0, so such a level never replaces a deeper one.
    int levelNumber = StringUtils.toInt(properties.getProperty("other:levelnumber"), 0);
    levelNumbers.put(levelName, Integer.valueOf(levelNumber));
    levelHierarchies.put(levelName, hierarchy);
    // levelNumbers holds the number of the level currently recorded as deepest, so the comparison
    // works across calls.
    if ((!deepestLevels.containsKey(hierarchy)) || (levelNumbers.get(deepestLevels.get(hierarchy)).intValue() < levelNumber))
      deepestLevels.put(hierarchy, levelName);
  }

  /**
   * GROUP BY columns are added to the rows axis as non-aggregated; the throwaway measures vector
   * means a measure column here adds nothing to axis 0.
   */
  private void collectHierarchies(Hashtable<String, MemberSet> axisSets, Vector<String> hierarchyNames)
    throws OlapException
  {
    for (int i = 0; i < ((NestedStatement)this.query).getGroupBy().size(); i++)
    {
      Expression expression = ((NestedStatement)this.query).getGroupBy().get(i);
      // Only plain column references are considered; expressions in GROUP BY are ignored.
      if ((expression instanceof AttributeRef))
        collectAttribute((AttributeRef)expression, false, null, axisSets, hierarchyNames, new Vector<String>());
    }
  }

  /**
   * Walks the select list in order, resetting the member-key measures first. Each column becomes a
   * row hierarchy, a plain measure or, for function calls, a calculated measure spec.
   */
  private void collectAxes(Hashtable<String, MemberSet> axisSets, Vector<String> hierarchyNames, Vector<String> measures, Vector<MeasureSpec> measureSpecs, Hashtable<String, String> measureAliases)
    throws OlapException
  {
    this.memberKeyMeasures = new Vector<>();
    for (int i = 0; i < this.query.getColumns().size(); i++)
    {
      ColumnReference column = this.query.getColumns().get(i);
      // Columns of the SAPVARIABLES cube are skipped entirely.
      if (StringUtils.equalsIgnoreCase(column.getCubeName(), "SAPVARIABLES"))
        continue;
      boolean isFunction = false;
      boolean aggregate = false;
      boolean countColumn = false;
      FunctionCall function = null;
      // A COUNT is unwrapped to its single column so that column decides the table and level;
      // getSingleColumn returns null for anything else, which is rejected.
      if ((column instanceof FunctionCall))
      {
        function = (FunctionCall)column;
        isFunction = true;
        aggregate = isAggregate(function);
        if ((aggregate) && (StringUtils.equalsIgnoreCase("COUNT", function.getName())))
        {
          countColumn = true;
          column = getSingleColumn(function);
          if (column == null)
            throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393220, "The count formula may only be executed for a specific column name."));
        }
      }
      // WildcardMember is tested before AttributeRef because getSingleColumn hands it back typed
      // as an AttributeRef.
      if ((column instanceof WildcardMember))
      {
        if (!countColumn)
          throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393220, "Aggregating on the wildcard column is not supported. Please specify an individual column name."));
        // Only the table's metadata is needed for a wildcard count.
        loadCube(column);
      }
      else if ((column instanceof AttributeRef))
      {
        collectAttribute((AttributeRef)column, aggregate, function, axisSets, hierarchyNames, measures);
      }
      else
      {
        loadCube(column);
      }
      // Every function call, aggregated or not, becomes a calculated measure.
      if (isFunction)
      {
        addMeasure(function, column, axisSets, hierarchyNames, measures, measureSpecs, measureAliases);
      }
    }
  }

  /**
   * Builds a MeasureSpec from the upper-cased function name, the nameless MDX expression and the
   * alias. For a specific attribute it records the column's hierarchy and level for appendMeasure.
   * It returns false, adding nothing, when the column's level is CDATA_REFERENCE.
   */
  private boolean addMeasure(FunctionCall function, ColumnReference column, Hashtable<String, MemberSet> axisSets, Vector<String> hierarchyNames, Vector<String> measures, Vector<MeasureSpec> measureSpecs, Hashtable<String, String> measureAliases)
    throws OlapException
  {
    Formatter table = column.getTable();
    ColumnMetadata properties = null;
    if ((column instanceof AttributeRef))
    {
      if (table == null)
        table = this.query.getTable();
      Formatter resolvedTable = this.query.getTable(table.getName());
      if (!(column instanceof WildcardMember))
        properties = this.hierarchies.get(resolvedTable.getName().toLowerCase()).findColumn(column.getName().toLowerCase());
    }
    // With names left out, nested COUNT calls turn into measures of their own referenced by alias.
    String expression = formatFunctionCall(function, false, axisSets, hierarchyNames, measures, measureSpecs, measureAliases);
    // Wildcard specs keep their table so appendMeasure counts over that table alone.
    MeasureSpec measureSpec = new MeasureSpec(function.getName().toUpperCase(), expression, function.getAlias());
    if ((column instanceof WildcardMember))
      measureSpec.table = column.getTable();
    if (properties != null)
    {
      measureSpec.memberSet = new MemberSet();
      measureSpec.memberSet.hierarchy = properties.getProperty("other:hierarchyuniquename");
      measureSpec.memberSet.dimension = properties.getDimensionName();
      LevelRef level = new LevelRef();
      level.number = StringUtils.toInt(properties.getProperty("other:levelnumber"), 0);
      level.cardinality = StringUtils.toInt(properties.getProperty("other:levelcardinality"), 0);
      level.uniqueName = properties.getProperty("other:leveluniquename");
      // Returns before the spec is added to measureSpecs or measureAliases.
      if ("CDATA_REFERENCE".equals(level.uniqueName))
        return false;
      measureSpec.memberSet.levels.add(level);
    }
    measureSpecs.add(measureSpec);
    // The alias key is the named form of the call, for example "SUM([Measures].[Sales])". HAVING
    // and ORDER BY format their calls the same way to find the alias. The named form skips the
    // nested-COUNT branch, so this second call registers no measures.
    measureAliases.put(formatFunctionCall(function, true, axisSets, hierarchyNames, measures, measureSpecs, measureAliases), "[Measures].[" + function.getAlias() + "]");
    return true;
  }

  /**
   * Loads metadata for every column reference, going through function arguments recursively; the
   * full table name is used to resolve the table and the lower-case short name as the cache key.
   */
  private void loadCube(Expression expression)
    throws OlapException
  {
    if ((expression instanceof FunctionCall))
    {
      for (Expression argument : ((FunctionCall)expression).getArguments())
        loadCube(argument);
    }
    else if ((expression instanceof AttributeRef))
    {
      Formatter table = ((AttributeRef)expression).getTable();
      if (table == null)
        table = this.query.getTable();
      // Other lookups resolve by short name.
      Formatter resolvedTable = this.query.getTable(table.getFullName());
      if (!this.cubes.containsKey(resolvedTable.getName().toLowerCase()))
      {
        CubeInfo cube = AccessChecker.fetchCube(this.connection, resolvedTable.getCatalog(), resolvedTable.getSchema(), resolvedTable.getName(), true, false);
        DimensionIndex index = AccessChecker.fetchColumns(this.connection, resolvedTable.getCatalog(), resolvedTable.getSchema(), resolvedTable.getName());
        this.cubes.put(resolvedTable.getName().toLowerCase(), cube);
        this.hierarchies.put(resolvedTable.getName().toLowerCase(), index);
      }
    }
  }

  /**
   * Classifies one column. Dimension columns put their hierarchy on the rows axis unless
   * aggregated and widen its level range. Measure columns become plain measures, or member-key
   * measures when ExposeMemberKeys applies. A null measures vector makes measure columns produce
   * nothing.
   */
  private void collectAttribute(AttributeRef column, boolean aggregated, FunctionCall function, Hashtable<String, MemberSet> axisSets, Vector<String> hierarchyNames, Vector<String> measures)
    throws OlapException
  {
    Formatter table = column.getTable();
    if (table == null)
      table = this.query.getTable();
    Formatter resolvedTable = this.query.getTable(table.getFullName());
    DimensionIndex index;
    if (this.cubes.containsKey(resolvedTable.getName().toLowerCase()))
    {
      CubeInfo cube = this.cubes.get(resolvedTable.getName().toLowerCase());
      index = this.hierarchies.get(resolvedTable.getName().toLowerCase());
    }
    else
    {
      Formatter lookupTable = this.query.getTable(resolvedTable.getName());
      CubeInfo cube = AccessChecker.fetchCube(this.connection, lookupTable.getCatalog(), lookupTable.getSchema(), lookupTable.getName(), true, false);
      index = AccessChecker.fetchColumns(this.connection, cube.getCatalog(), cube.getSchema(), cube.getCubeName());
      this.cubes.put(lookupTable.getName().toLowerCase(), cube);
      this.hierarchies.put(lookupTable.getName().toLowerCase(), index);
    }
    // Lookup by the column name as given; findColumn is used with lower-cased names elsewhere.
    ColumnMetadata properties = index.getColumn(column.getName());
    // Columns at the CDATA_REFERENCE level are neither axes nor measures.
    if ("CDATA_REFERENCE".equals(properties.getProperty("other:leveluniquename")))
      return;
    if (!StringUtils.equalsIgnoreCase(properties.getProperty("other:olaptype"), "Measure"))
    {
      String hierarchy = properties.getProperty("other:hierarchyuniquename");
      // A new hierarchy is always added; one already in axisSets is added only if missing from
      // hierarchyNames, and distinct is applied later anyway.
      if ((!axisSets.containsKey(hierarchy)) && (!aggregated))
        hierarchyNames.add(hierarchy);
      else if ((!aggregated) && (!hierarchyNames.contains(hierarchy)))
        hierarchyNames.add(hierarchy);
      // Only non-aggregated columns change the level range used to build the rows axis.
      if (!aggregated)
        recordLevel(properties, axisSets, true, properties.getProperty("other:hierarchyuniquename"), false);
    }
    else if ((function == null) && (measures != null))
    {
      // With member keys exposed, the key property becomes a measure and the hierarchy moves onto
      // rows so each row has a current member for the key.
      if ((StringUtils.toBoolean(this.connection.getProperty("ExposeMemberKeys"), false)) && (properties.getProperty("other:keyproperty") != null))
      {
        this.memberKeyMeasures.add(new MeasureSpec(properties.getUniqueName(), properties.getProperty("other:keyproperty"), column.getAlias()));
        recordLevel(properties, axisSets, true, properties.getProperty("other:hierarchyuniquename"), false);
        if (!hierarchyNames.contains(properties.getProperty("other:hierarchyuniquename")))
          hierarchyNames.add(properties.getProperty("other:hierarchyuniquename"));
      }
      else
      {
        // Plain measure columns are referenced by unique name on axis 0.
        measures.add("[Measures].[" + properties.getUniqueName() + "]");
      }
    }
  }

  /**
   * Follows the join chain from the main table; each table has at most one join, so the stack
   * never holds more than one entry and the result lists the main table first, then the joined
   * tables in chain order.
   */
  protected ArrayList<Formatter> collectLeaves()
  {
    ArrayList<Formatter> leaves = new ArrayList<>();
    Stack<Formatter> stack = new Stack<>();
    stack.push(this.query.getTable());
    while (stack.size() > 0)
    {
      Formatter table = stack.pop();
      leaves.add(table);
      // A table without a join ends the walk.
      if (table.getJoin() != null)
        stack.push(table.getJoin().getTable());
    }
    return leaves;
  }

  /**
   * Fetches metadata for every table of the join chain not yet cached.
   */
  private void loadHierarchies()
    throws OlapException
  {
    for (Formatter leaf : collectLeaves())
    {
      if (this.cubes.containsKey(leaf.getName().toLowerCase()))
        continue;
      Formatter table = this.query.getTable(leaf.getName());
      CubeInfo cube = AccessChecker.fetchCube(this.connection, table.getCatalog(), table.getSchema(), table.getName(), true, false);
      DimensionIndex index = AccessChecker.fetchColumns(this.connection, table.getCatalog(), table.getSchema(), table.getName());
      this.cubes.put(table.getName().toLowerCase(), cube);
      this.hierarchies.put(table.getName().toLowerCase(), index);
    }
  }

  /**
   * Writes the known members of a level, comma separated, or LEVEL.ALLMEMBERS when no list exists.
   * With braces requested, more than one member is wrapped in {}; a single member never is.
   */
  private void appendMemberSet(String levelName, Hashtable<String, Integer> levelIndexes, int indent, StringBuilder builder, boolean braces)
  {
    if (levelIndexes.containsKey(levelName))
    {
      List<String> members = this.memberSets.get(levelIndexes.get(levelName).intValue()).members;
      // A lone member stays bare, so "[A]" is written, not "{[A]}".
      if ((braces) && (members.size() > 1))
      {
        appendIndent(builder, indent++);
        builder.append("{\r\n");
      }
      for (int i = 0; i < members.size(); i++)
      {
        appendIndent(builder, indent);
        builder.append(members.get(i)).append(i + 1 < members.size() ? ",\r\n" : "").append("");
      }
      if ((braces) && (members.size() > 1))
      {
        builder.append("\r\n");
        appendIndent(builder, --indent);
        builder.append("}");
      }
    }
    else
    {
      // An unlisted level expands to every member, calculated ones included.
      appendIndent(builder, indent);
      builder.append(levelName).append(".ALLMEMBERS");
    }
  }

  /**
   * Keeps a level range per hierarchy: fromLevel is the shallowest (lowest number) and toLevel the
   * deepest once two levels are seen. onAxis and dimension come from whichever caller creates the
   * set first. With addAsMember, the level is appended to levels instead.
   */
  protected void recordLevel(ColumnMetadata properties, Hashtable<String, MemberSet> axisSets, boolean onAxis, String hierarchy, boolean addAsMember)
    throws OlapException
  {
    MemberSet memberSet;
    if (axisSets.containsKey(hierarchy))
    {
      memberSet = axisSets.get(hierarchy);
    }
    else
    {
      memberSet = new MemberSet();
      memberSet.hierarchy = hierarchy;
      memberSet.onAxis = onAxis;
      memberSet.dimension = properties.getDimensionName();
      axisSets.put(hierarchy, memberSet);
    }
    // parseInt is used here while other readers use toInt with a default.
    int levelNumber = StringUtils.parseInt(properties.getProperty("other:levelnumber"));
    int cardinality = StringUtils.parseInt(properties.getProperty("other:levelcardinality"));
    // Example: levels 2, 1, 3 in turn give from=2; then to=2, from=1; then to=3.
    if (!addAsMember)
    {
      // The first level seen starts the range with no toLevel.
      if (memberSet.fromLevel == null)
      {
        memberSet.fromLevel = new LevelRef();
        memberSet.fromLevel.number = levelNumber;
        memberSet.fromLevel.cardinality = cardinality;
        memberSet.fromLevel.uniqueName = properties.getProperty("other:leveluniquename");
      }
      else if (levelNumber < memberSet.fromLevel.number)
      {
        // A shallower level moves the old start into toLevel, unless a deeper toLevel is already
        // set.
        if (memberSet.toLevel == null)
        {
          memberSet.toLevel = new LevelRef();
          memberSet.toLevel.number = memberSet.fromLevel.number;
          memberSet.toLevel.cardinality = memberSet.fromLevel.cardinality;
          memberSet.toLevel.uniqueName = memberSet.fromLevel.uniqueName;
        }
        memberSet.fromLevel.number = levelNumber;
        memberSet.fromLevel.cardinality = cardinality;
        memberSet.fromLevel.uniqueName = properties.getProperty("other:leveluniquename");
      }
      else if ((levelNumber > memberSet.fromLevel.number) && ((memberSet.toLevel == null) || (memberSet.toLevel.number < levelNumber)))
      {
        // A level between fromLevel and an existing deeper toLevel changes nothing.
        if (memberSet.toLevel == null)
          memberSet.toLevel = new LevelRef();
        memberSet.toLevel.number = levelNumber;
        memberSet.toLevel.cardinality = cardinality;
        memberSet.toLevel.uniqueName = properties.getProperty("other:leveluniquename");
      }
    }
    else
    {
      // Filter-style sets list every level given, duplicates included.
      LevelRef level = new LevelRef();
      level.number = levelNumber;
      level.cardinality = cardinality;
      level.uniqueName = properties.getProperty("other:leveluniquename");
      memberSet.levels.add(level);
    }
  }

  /**
   * Nests to the left: A, B, C give CROSSJOIN(CROSSJOIN(A, B), C). One set is written bare; an
   * empty array writes nothing.
   */
  private void appendCrossJoin(StringBuilder builder, String[] hierarchyNames, int indent, Hashtable<String, MemberSet> axisSets, Hashtable<String, Integer> levelIndexes)
  {
    // Opens n-1 CROSSJOINs, each indented one step deeper.
    for (int i = 0; i < hierarchyNames.length - 1; i++)
    {
      appendIndent(builder, i + 1 + indent);
      builder.append("CROSSJOIN(\r\n");
    }
    // Each set after the first closes one open CROSSJOIN; its indent steps back one level per
    // position so the closings line up with the openings.
    for (int j = 0; j < hierarchyNames.length; j++)
    {
      int memberIndent;
      if (j > 0)
        memberIndent = hierarchyNames.length - j + indent + 1;
      else
        memberIndent = hierarchyNames.length - j + indent;
      appendAxisMember(axisSets.get(hierarchyNames[j]), builder, memberIndent, levelIndexes);
      // The first set is only followed by a comma; the outermost ")" gets no trailing comma.
      if ((j == 0) && (hierarchyNames.length > 1))
      {
        builder.append(",\r\n");
      }
      else if (hierarchyNames.length > 1)
      {
        builder.append("\r\n");
        appendIndent(builder, --memberIndent);
        builder.append(")").append(j + 1 < hierarchyNames.length ? ",\r\n" : "");
      }
    }
  }

  /**
   * Same left-nested layout as appendCrossJoin, but over MemberSets; an empty list leaves the
   * builder unchanged, which buildMdx uses to drop an empty WHERE.
   */
  private void appendCrossJoinList(StringBuilder builder, List<MemberSet> sets, int indent, Hashtable<String, Integer> levelIndexes)
  {
    for (int i = 0; i < sets.size() - 1; i++)
    {
      appendIndent(builder, i + 1 + indent);
      builder.append("CROSSJOIN(\r\n");
    }
    for (int j = 0; j < sets.size(); j++)
    {
      int memberIndent;
      if (j > 0)
        memberIndent = sets.size() - j + indent + 1;
      else
        memberIndent = sets.size() - j + indent;
      appendAxisMember(sets.get(j), builder, memberIndent, levelIndexes);
      if ((j == 0) && (sets.size() > 1))
      {
        builder.append(",\r\n");
      }
      else if (sets.size() > 1)
      {
        builder.append("\r\n");
        appendIndent(builder, --memberIndent);
        builder.append(")").append(j + 1 < sets.size() ? ",\r\n" : "");
      }
    }
  }

  /**
   * Writes SELECT with the measures in braces, one per line; the axis number is added by the
   * caller.
   */
  private void appendSelectList(Vector<String> measures, StringBuilder builder)
  {
    StringBuilder list = new StringBuilder();
    for (String measure : measures)
      list.append(list.length() > 0 ? ",\r\n" : "").append("        ").append(measure);
    builder.append("SELECT\r\n").append("    {\r\n").append(list).append("\r\n    }");
  }

  /**
   * Picks the MDX for one hierarchy. Explicit filter levels come first. Otherwise a single level
   * lists members or ALLMEMBERS, a range whose deepest level has no member list expands by
   * DESCENDANTS, and a range with such a list writes those members.
   */
  private void appendAxisMember(MemberSet memberSet, StringBuilder builder, int indent, Hashtable<String, Integer> levelIndexes)
  {
    // Filter sets with levels are always braced, one member list or ALLMEMBERS per level.
    if (memberSet.levels.size() > 0)
    {
      appendIndent(builder, indent++);
      builder.append("{\r\n");
      for (int i = 0; i < memberSet.levels.size(); i++)
      {
        if (i > 0)
          builder.append(",\r\n");
        appendMemberSet(memberSet.levels.get(i).uniqueName, levelIndexes, indent, builder, false);
      }
      builder.append("\r\n");
      appendIndent(builder, --indent);
      builder.append("}");
    }
    else if (memberSet.toLevel == null)
    {
      // A single level gets braces only when it has several known members.
      appendMemberSet(memberSet.fromLevel.uniqueName, levelIndexes, indent, builder, true);
    }
    else if (!levelIndexes.containsKey(memberSet.toLevel.uniqueName))
    {
      // LEAVES is used here, so the rows run down to the deepest level seen.
      appendCalculatedMembers(builder, indent, memberSet, memberSet.fromLevel, memberSet.toLevel, levelIndexes, false);
    }
    else
    {
      // Members known for the deepest level are used directly, ignoring the shallower level.
      AxisMemberList memberList = this.memberSets.get(levelIndexes.get(memberSet.toLevel.uniqueName).intValue());
      if (memberList.members.size() > 1)
      {
        appendIndent(builder, indent++);
        builder.append("{\r\n");
      }
      for (int j = 0; j < memberList.members.size(); j++)
      {
        appendIndent(builder, indent);
        builder.append(memberList.members.get(j)).append(j + 1 < memberList.members.size() ? ",\r\n" : "");
      }
      if (memberList.members.size() > 1)
      {
        builder.append("\r\n");
        appendIndent(builder, --indent);
        builder.append("}");
      }
    }
  }

  /**
   * Writes ADDCALCULATEDMEMBERS(DESCENDANTS({start}, level, LEAVES|SELF)) so calculated members of
   * the target level are included. With a toLevel, the start is fromLevel's members or ALLMEMBERS
   * and the target is toLevel; without one, the start is the hierarchy's CurrentMember and the
   * target is fromLevel.
   */
  protected void appendCalculatedMembers(StringBuilder builder, int indent, MemberSet memberSet, LevelRef fromLevel, LevelRef toLevel, Hashtable<String, Integer> levelIndexes, boolean self)
  {
    appendIndent(builder, indent++);
    builder.append("ADDCALCULATEDMEMBERS(\r\n");
    appendIndent(builder, indent++);
    builder.append("DESCENDANTS( \r\n");
    appendIndent(builder, indent++);
    builder.append("{\r\n");
    // appendMemberSet is called without braces because the {} is already written here.
    if (toLevel != null)
    {
      appendMemberSet(fromLevel.uniqueName, levelIndexes, indent, builder, false);
    }
    else
    {
      appendIndent(builder, indent);
      builder.append(memberSet.hierarchy).append(".CurrentMember");
    }
    builder.append("\r\n");
    appendIndent(builder, --indent);
    builder.append("},\r\n");
    appendIndent(builder, indent);
    // Picks the target level: toLevel when present, else fromLevel.
    builder.append(toLevel != null ? toLevel.uniqueName : fromLevel.uniqueName).append(",\r\n");
    appendIndent(builder, indent--);
    // SELF returns only the members at the target level; LEAVES goes to the leaves of the
    // hierarchy.
    if (!self)
      builder.append("LEAVES\r\n");
    else
      builder.append("SELF\r\n");
    appendIndent(builder, indent--);
    builder.append(")\r\n");
    appendIndent(builder, indent--);
    builder.append(")");
  }

  /**
   * Four spaces per level; zero or a negative count writes nothing.
   */
  protected void appendIndent(StringBuilder builder, int indent)
  {
    for (int i = 0; i < indent; i++)
      builder.append("    ");
  }

  /**
   * Repeats the collection phase and runs WHERE analysis with collectOnly set, producing no
   * statement. Its effects are the filled cubes, hierarchies and axis state, and the
   * unsupportedNodes list callers can read.
   */
  public void buildFilter(List<AxisMemberList> memberLists)
    throws OlapException
  {
    this.unsupportedNodes.clear();
    Vector<String> hierarchyNames = new Vector<>();
    Vector<String> measures = new Vector<>();
    this.cubes = new Hashtable<>();
    this.hierarchies = new Hashtable<>();
    Hashtable<String, MemberSet> axisSets = new Hashtable<>();
    Hashtable<String, Integer> levelIndexes = new Hashtable<>();
    for (int i = 0; i < this.memberSets.size(); i++)
      levelIndexes.put(this.memberSets.get(i).levelName, Integer.valueOf(i));
    // Measure specs and aliases go into throwaway containers here since no measures are written.
    collectAxes(axisSets, hierarchyNames, measures, new Vector<MeasureSpec>(), new Hashtable<String, String>());
    Hashtable<String, AxisMemberList> levelMembers = new Hashtable<>();
    this.unsupportedNodes.clear();
    // Members come from the argument, not from memberSets, so the given lists decide how levels
    // resolve.
    for (AxisMemberList memberList : memberLists)
      levelMembers.put(memberList.levelName, memberList);
    loadHierarchies();
    // Every supported dimension filter becomes a filter set, whether or not members exist for it.
    this.collectOnly = true;
    resolveAxis(this.query.getWhere(), axisSets, levelMembers, new StringBuilder());
  }

  /**
   * Walks a HAVING tree. Each comparison between a function call and a literal is appended through
   * appendHaving, which joins them with AND. Other shapes, such as column-to-column comparisons,
   * add nothing.
   */
  protected void appendAxisNode(Expression node, StringBuilder havingClause, Hashtable<String, String> measureAliases, Hashtable<String, MemberSet> axisSets, Vector<String> hierarchyNames, Vector<String> measures, Vector<MeasureSpec> measureSpecs)
    throws OlapException
  {
    if ((node instanceof BinaryExpression))
    {
      BinaryExpression binary = (BinaryExpression)node;
      appendAxisNode(binary.getLeft(), havingClause, measureAliases, axisSets, hierarchyNames, measures, measureSpecs);
      appendAxisNode(binary.getRight(), havingClause, measureAliases, axisSets, hierarchyNames, measures, measureSpecs);
    }
    else if ((node instanceof CallExpression))
    {
      CallExpression comparison = (CallExpression)node;
      boolean reversed = false;
      FunctionCall function = null;
      Element literal = null;
      // Either side may hold the call; reversed notes a literal on the left so the operator is
      // flipped to keep the measure first.
      if ((comparison.getLeft() instanceof FunctionCall) && (comparison.getRight() instanceof Element))
      {
        function = (FunctionCall)comparison.getLeft();
        literal = (Element)comparison.getRight();
      }
      else if ((comparison.getRight() instanceof FunctionCall) && (comparison.getLeft() instanceof Element))
      {
        // Example: "100 < SUM(x)" becomes the alias of SUM(x) "> 100".
        function = (FunctionCall)comparison.getRight();
        literal = (Element)comparison.getLeft();
        reversed = true;
      }
      // A comparison with no function operand is skipped silently.
      if (function != null)
      {
        String expression = formatFunctionCall(function, true, axisSets, hierarchyNames, measures, measureSpecs, measureAliases);
        // If no alias matches the named form, appendHaving writes the formatted expression itself.
        appendHaving(havingClause, measureAliases.get(expression), comparisonOperator(comparison, reversed), literal.getValue().asString(""), expression);
      }
    }
  }

  /**
   * withName true gives the named form used as alias key and in HAVING and ORDER BY; false leaves
   * the top-level name off and turns nested COUNTs into measures.
   */
  protected String formatFunctionCall(FunctionCall function, boolean withName, Hashtable<String, MemberSet> axisSets, Vector<String> hierarchyNames, Vector<String> measures, Vector<MeasureSpec> measureSpecs, Hashtable<String, String> measureAliases)
    throws OlapException
  {
    StringBuilder builder = new StringBuilder();
    appendFunction(function, builder, withName, this.hierarchies, axisSets, hierarchyNames, this.cubes, false, measures, measureSpecs, measureAliases);
    return builder.toString();
  }

  /**
   * Writes a function call as MDX. A nested COUNT in nameless mode becomes its own calculated
   * measure referenced as Measures.[alias], CASE is delegated to appendExpression, and anything
   * else becomes a name (when requested) and a parenthesised argument list.
   */
  private void appendFunction(FunctionCall function, StringBuilder builder, boolean withName, Hashtable<String, DimensionIndex> indexes, Hashtable<String, MemberSet> axisSets, Vector<String> hierarchyNames, Hashtable<String, CubeInfo> cubeTable, boolean nested, Vector<String> measures, Vector<MeasureSpec> measureSpecs, Hashtable<String, String> measureAliases)
    throws OlapException
  {
    // Only nested COUNTs are split out; the top-level COUNT is wrapped by appendMeasure instead.
    if ((!withName) && (nested) && (StringUtils.equalsIgnoreCase("COUNT", function.getName())))
    {
      AttributeRef column = getSingleColumn(function);
      if (column == null)
        throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393220, "The count formula may only be executed for a specific column name."));
      if (!(column instanceof WildcardMember))
        collectAttribute(column, true, function, axisSets, hierarchyNames, measures);
      builder.append("Measures.[").append(function.getAlias()).append("]");
      addMeasure(function, column, axisSets, hierarchyNames, measures, measureSpecs, measureAliases);
    }
    else if (StringUtils.equalsIgnoreCase("CASE", function.getName()))
    {
      // CASE uses appendExpression's statement syntax, not a name and an argument list.
      appendExpression(indexes, function, builder, this.query, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
    }
    else
    {
      String separator = ", ";
      int i = 0;
      // EXPR takes its first argument as the separator text and joins the remaining arguments with
      // it, with no function name.
      if (StringUtils.equalsIgnoreCase("EXPR", function.getName()))
      {
        separator = ((Element)function.getArguments().get(0)).getValue().asString("");
        i = 1;
      }
      else if (withName)
      {
        builder.append(function.getName().toUpperCase());
      }
      builder.append("(");
      boolean first = true;
      for (; i < function.getArguments().size(); i++)
      {
        Expression argument = function.getArguments().get(i);
        if (!first)
          builder.append(separator);
        if ((argument instanceof FunctionCall))
        {
          // Nested calls keep the withName setting and set nested so inner COUNTs are recognised.
          appendFunction((FunctionCall)argument, builder, withName, indexes, axisSets, hierarchyNames, cubeTable, true, measures, measureSpecs, measureAliases);
        }
        else if (!(argument instanceof WildcardMember))
        {
          // A column becomes its level's unique name, or its key property when member keys are
          // exposed; in that case its hierarchy is also put on the rows axis.
          if ((argument instanceof AttributeRef))
          {
            String tableName = this.query.getMainTableName();
            AttributeRef column = (AttributeRef)argument;
            loadCube(column);
            Formatter table = column.getTable();
            if (table != null)
              tableName = this.query.resolveTableName(table.getName());
            ColumnMetadata properties = indexes.get(tableName.toLowerCase()).findColumn(column.getName().toLowerCase());
            // Wildcard arguments write nothing but still count as an argument, so the next one is
            // preceded by the separator.
            if ((StringUtils.toBoolean(this.connection.getProperty("ExposeMemberKeys"), false)) && (properties.getProperty("other:keyproperty") != null))
            {
              builder.append(properties.getProperty("other:keyproperty"));
              recordLevel(properties, axisSets, true, properties.getProperty("other:hierarchyuniquename"), false);
              if (!hierarchyNames.contains(properties.getProperty("other:hierarchyuniquename")))
                hierarchyNames.add(properties.getProperty("other:hierarchyuniquename"));
            }
            else
            {
              builder.append(properties.getProperty("other:leveluniquename"));
            }
          }
          else if ((argument instanceof Element))
          {
            // Literals are written as their raw text, without quoting.
            builder.append(((Element)function.getArguments().get(i)).getValue().asString(""));
          }
        }
        first = false;
      }
      builder.append(")");
    }
  }

  /**
   * Writes a SQL expression in MDX syntax for CASE columns. Columns become the current member's
   * caption, string literals are quoted, and comparisons are rewritten, including IN lists and
   * null checks. Referenced columns are pulled onto the rows axis so CurrentMember has a value.
   */
  protected void appendExpression(Hashtable<String, DimensionIndex> indexes, Expression node, StringBuilder builder, SqlStatement statement, Hashtable<String, MemberSet> axisSets, Vector<String> hierarchyNames, Hashtable<String, CubeInfo> cubeTable, Vector<String> measures, Vector<MeasureSpec> measureSpecs, Hashtable<String, String> measureAliases)
    throws OlapException
  {
    if (node == null)
      return;
    if ((node instanceof FunctionCall))
    {
      FunctionCall function = (FunctionCall)node;
      // Argument 0 is the CASE operand, possibly null, which writes nothing; then WHEN/THEN pairs
      // follow, and an even argument count means the last one is ELSE.
      if (StringUtils.equalsIgnoreCase("CASE", function.getName()))
      {
        builder.append("\r\n  CASE");
        appendExpression(indexes, function.getArguments().get(0), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
        // The loop advances two at a time: for six arguments it pairs 1 and 2, then 3 and 4, and
        // argument 5 becomes the ELSE.
        for (int i = 1; i < function.getArguments().size() - 1; i++)
        {
          builder.append("\r\n  WHEN ");
          appendExpression(indexes, function.getArguments().get(i++), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
          builder.append("THEN");
          appendExpression(indexes, function.getArguments().get(i), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
        }
        // For five arguments the pairs 1-2 and 3-4 consume everything, and there is no ELSE.
        if (function.getArguments().size() % 2 == 0)
        {
          builder.append("\r\n  ELSE ");
          appendExpression(indexes, function.getArguments().get(function.getArguments().size() - 1), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
        }
        builder.append("\r\nEND ");
      }
      else if (StringUtils.equalsIgnoreCase("EXPR", function.getName()))
      {
        // Other function names inside a CASE write nothing.
        appendFunction(function, builder, false, indexes, axisSets, hierarchyNames, cubeTable, false, measures, measureSpecs, measureAliases);
      }
    }
    else if ((node instanceof AttributeRef))
    {
      // Loads metadata and puts the column's hierarchy on rows; measures is null here, so a
      // measure column adds nothing to axis 0.
      AttributeRef column = (AttributeRef)node;
      loadCube(column);
      // Must come before the findColumn lookup below, which relies on the table being cached.
      collectAttribute(column, false, null, axisSets, hierarchyNames, null);
      Formatter table = statement.getTable();
      if (column.getTable() != null)
        table = statement.getTable(column.getTable().getName());
      ColumnMetadata properties = indexes.get(table.getName().toLowerCase()).findColumn(column.getName());
      String hierarchy = properties.getProperty("other:hierarchyuniquename");
      // Columns without a hierarchy, such as measures, are written as their level unique name.
      if (!StringUtils.isEmpty(hierarchy))
        builder.append(" ").append(hierarchy).append(".CurrentMember.MEMBER_CAPTION ");
      else
        builder.append(" ").append(properties.getProperty("other:leveluniquename")).append(" ");
      // Key-property columns force their hierarchy onto the rows, as in collectAttribute.
      if ((StringUtils.toBoolean(this.connection.getProperty("ExposeMemberKeys"), false)) && (properties.getProperty("other:keyproperty") != null))
      {
        recordLevel(properties, axisSets, true, properties.getProperty("other:hierarchyuniquename"), false);
        if (!hierarchyNames.contains(properties.getProperty("other:hierarchyuniquename")))
          hierarchyNames.add(properties.getProperty("other:hierarchyuniquename"));
      }
    }
    else if ((node instanceof Element))
    {
      // Only STRING literals are quoted; quotes inside are doubled, so O'Neil becomes 'O''Neil'.
      Element literal = (Element)node;
      boolean quoted = false;
      if (literal.getSqlType() == ValueType.STRING)
        quoted = true;
      String text = literal.getValue().asString("");
      // Numbers and other types are written as their plain text.
      if (quoted)
        text = "'" + text.replace("'", "''") + "'";
      builder.append(" ").append(text).append(" ");
    }
    else if ((node instanceof UnaryExpression))
    {
      // NOT is written before the operand with no parentheses of its own.
      UnaryExpression negated = (UnaryExpression)node;
      builder.append(" NOT ");
      appendExpression(indexes, negated.getOperand(), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
    }
    else if ((node instanceof BinaryExpression))
    {
      BinaryExpression binary = (BinaryExpression)node;
      appendExpression(indexes, binary.getLeft(), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
      // The logical operator's name is upper-cased, for example and becomes AND.
      builder.append(" " + StringUtils.toUpper(binary.getOperator().toString()) + " ");
      appendExpression(indexes, binary.getRight(), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
    }
    else if ((node instanceof CallExpression))
    {
      CallExpression comparison = (CallExpression)node;
      // Pattern, custom, contains and FALSE comparisons cannot be written here and fail the whole
      // generation.
      if ((comparison.getOperator() == ComparisonOperator.LIKE) || (comparison.getOperator() == ComparisonOperator.CUSTOM) || (comparison.getOperator() == ComparisonOperator.CONTAINS) || (comparison.getOperator() == ComparisonOperator.FALSE))
        throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393220, "Comparison type used with a calculated column is not available in Analysis Services."));
      String operator = comparisonOperator(comparison, false);
      // An IN or NOT IN list becomes (x=v1 OR x=v2 ...), with NOT in front for NOT IN.
      if ((comparison.getRight() instanceof ArrayExpression))
      {
        // The left operand is written again for each value in the list.
        if (comparison.getOperator() == ComparisonOperator.NOT_IN)
          builder.append("NOT ");
        builder.append("(");
        String equals = "=";
        ArrayExpression values = (ArrayExpression)comparison.getRight();
        boolean first = true;
        for (Expression value : values.getValues())
        {
          if (!first)
            builder.append("\r\n    OR");
          first = false;
          appendExpression(indexes, comparison.getLeft(), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
          builder.append(equals);
          appendExpression(indexes, value, builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
        }
        builder.append(")");
      }
      else
      {
        boolean nullCheck = false;
        // A comparison with a literal null becomes isempty(x), with NOT for IS NOT and nothing for
        // IS.
        if ((comparison.getRight() != null) && ((comparison.getRight() instanceof Element)) && (((Element)comparison.getRight()).getObject() == null))
        {
          nullCheck = true;
          if (comparison.getOperator() == ComparisonOperator.IS_NOT)
            operator = "NOT ";
          else if (comparison.getOperator() == ComparisonOperator.IS)
            operator = "";
        }
        // Other operators against null keep the operator from comparisonOperator in front of
        // isempty.
        if (nullCheck)
        {
          builder.append(operator);
          builder.append("isempty(");
          appendExpression(indexes, comparison.getLeft(), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
          builder.append(") ");
        }
        else
        {
          appendExpression(indexes, comparison.getLeft(), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
          builder.append(operator);
          appendExpression(indexes, comparison.getRight(), builder, statement, axisSets, hierarchyNames, cubeTable, measures, measureSpecs, measureAliases);
        }
      }
    }
  }

  /**
   * Maps a comparison to its MDX operator and flips the direction when reversed, for a literal on
   * the left. EQUAL, IN, IS and any other unlisted operator give "=".
   */
  protected String comparisonOperator(CallExpression comparison, boolean reversed)
  {
    // Example: BIGGER gives ">" normally and "<" when reversed.
    String operator = "=";
    if (((comparison.getOperator() == ComparisonOperator.BIGGER) && (!reversed)) || ((comparison.getOperator() == ComparisonOperator.SMALLER) && (reversed)))
      operator = ">";
    else if (((comparison.getOperator() == ComparisonOperator.BIGGER_EQUAL) && (!reversed)) || ((comparison.getOperator() == ComparisonOperator.SMALLER_EQUAL) && (reversed)))
      operator = ">=";
    else if (((comparison.getOperator() == ComparisonOperator.SMALLER) && (!reversed)) || ((comparison.getOperator() == ComparisonOperator.BIGGER) && (reversed)))
      operator = "<";
    else if (((comparison.getOperator() == ComparisonOperator.SMALLER_EQUAL) && (!reversed)) || ((comparison.getOperator() == ComparisonOperator.BIGGER_EQUAL) && (reversed)))
      operator = "<=";
    else if (comparison.getOperator() == ComparisonOperator.NOT_EQUAL)
      operator = "<>";
    return operator;
  }

  /**
   * Adds one condition to the HAVING text: the first one opens with "HAVING ", and later ones go
   * on a new indented line with AND. A known measure name takes priority over the raw expression.
   */
  protected void appendHaving(StringBuilder havingClause, String measure, String operator, String value, String expression)
  {
    // An empty builder marks the first condition.
    if (havingClause.length() == 0)
    {
      appendIndent(havingClause, 1);
      havingClause.append("HAVING ");
    }
    else
    {
      havingClause.append("\r\n");
      appendIndent(havingClause, 1);
      havingClause.append("AND ");
    }
    // Numeric values are written bare and all others quoted.
    String operand = formatHavingValue(value);
    // An empty measure name, such as a HAVING expression with no alias, falls back to the
    // formatted expression.
    if (StringUtils.isEmpty(measure))
      havingClause.append(expression).append(" ").append(operator).append(" ").append(operand);
    else
      havingClause.append(measure).append(" ").append(operator).append(" ").append(operand);
  }

  /**
   * Returns numeric text unchanged and puts anything else in single quotes with inner quotes
   * doubled, so 10 stays 10 and a'b becomes 'a''b'. A null value is returned as null, which
   * StringBuilder.append writes as the text null.
   */
  private static String formatHavingValue(String value)
  {
    if (value == null)
      return value;
    try
    {
      // The untrimmed text is returned when it parses as a number.
      Double.parseDouble(value.trim());
      return value;
    }
    catch (NumberFormatException e)
    {
      return "'" + value.replace("'", "''") + "'";
    }
  }

  /**
   * Turns ORDER BY items into sort specs, inserted at the front so buildMdx nests them with the
   * first item outermost. Function calls sort on their measure alias or formatted expression,
   * measure columns on their measure name, and dimension columns on an ancestor caption.
   */
  private void addSortSpecs(Vector<SortSpec> sortSpecs, ObjectList<ResultColumn> orderBy, Hashtable<String, String> measureAliases, Hashtable<String, MemberSet> axisSets, Vector<String> hierarchyNames, Vector<String> measures, Vector<MeasureSpec> measureSpecs)
    throws OlapException
  {
    if (orderBy == null)
      return;
    for (int i = 0; i < orderBy.size(); i++)
    {
      ResultColumn sortColumn = orderBy.get(i);
      SortSpec sortSpec = new SortSpec();
      // The named form is used so that a call also in the select list matches its alias.
      if ((sortColumn.getExpression() instanceof FunctionCall))
      {
        String function = formatFunctionCall((FunctionCall)sortColumn.getExpression(), true, axisSets, hierarchyNames, measures, measureSpecs, measureAliases);
        // Falls back to the formatted expression when no alias matches.
        sortSpec.expression = measureAliases.containsKey(function) ? measureAliases.get(function) : function;
      }
      else if ((sortColumn.getExpression() instanceof AttributeRef))
      {
        // The table is resolved from the column's cube name when a table is given, else from the
        // main table.
        AttributeRef column = (AttributeRef)sortColumn.getExpression();
        String tableName = this.query.getMainTableName();
        if (column.getTable() != null)
          tableName = this.query.resolveTableName(column.getCubeName());
        ColumnMetadata properties = this.hierarchies.get(tableName.toLowerCase()).getColumn(column.getName());
        // Measures sort by value; member keys exposed for the column also bring its hierarchy onto
        // the rows.
        if (StringUtils.equalsIgnoreCase(properties.getProperty("other:olaptype"), "Measure"))
        {
          sortSpec.expression = properties.getProperty("other:leveluniquename");
          if ((StringUtils.toBoolean(this.connection.getProperty("ExposeMemberKeys"), false)) && (properties.getProperty("other:keyproperty") != null))
          {
            recordLevel(properties, axisSets, true, properties.getProperty("other:hierarchyuniquename"), false);
            if (!hierarchyNames.contains(properties.getProperty("other:hierarchyuniquename")))
              hierarchyNames.add(properties.getProperty("other:hierarchyuniquename"));
          }
        }
        else
        {
          // Dimension columns need an axis set for their hierarchy; if the hierarchy is not on the
          // rows, memberSet is null and the item is dropped below.
          sortSpec.level = StringUtils.toInt(properties.getProperty("other:levelnumber"), 0);
          sortSpec.memberSet = axisSets.get(properties.getProperty("other:hierarchyuniquename"));
        }
      }
      // BASC and BDESC sort across the whole set, ignoring the hierarchy.
      sortSpec.direction = (sortColumn.getMapping() == SortOrder.Asc ? "BASC" : "BDESC");
      // Items that produced neither an expression nor an axis set are dropped without error.
      if ((sortSpec.expression != null) || (sortSpec.memberSet != null))
        sortSpecs.add(0, sortSpec);
    }
  }

  /**
   * Turns a WHERE subtree into filter member sets. An empty list means nothing usable; a list
   * holding invalidMember means a filter that cannot match; measureMember means the condition
   * moved into havingClause. Dimension comparisons yield one set with a level, and binary nodes
   * merge their children's sets per hierarchy.
   */
  protected List<MemberSet> resolveAxis(Expression node, Hashtable<String, MemberSet> axisSets, Hashtable<String, AxisMemberList> levelMembers, StringBuilder havingClause)
    throws OlapException
  {
    List<MemberSet> result = new ArrayList<>();
    // Both children are resolved first, so their measure conditions and unsupported nodes are
    // recorded even if this node is dropped.
    if ((node instanceof BinaryExpression))
    {
      BinaryExpression binary = (BinaryExpression)node;
      List<MemberSet> leftSets = resolveAxis(binary.getLeft(), axisSets, levelMembers, havingClause);
      List<MemberSet> rightSets = resolveAxis(binary.getRight(), axisSets, levelMembers, havingClause);
      // Continues only when at least one side produced sets and, for OR, both did; an OR with one
      // empty side returns an empty list.
      if (((leftSets.size() != 0) || (rightSets.size() != 0)) && ((leftSets.size() != 0) && (rightSets.size() != 0) || (binary.getOperator() != LogicalOperator.Or)))
      {
        // AND with an unusable left side keeps the right side's sets, collapsed to the invalid
        // marker alone if one is present.
        if ((leftSets.size() == 0) && (binary.getOperator() == LogicalOperator.And))
        {
          for (MemberSet memberSet : rightSets)
          {
            if (memberSet == this.invalidMember)
            {
              result.add(memberSet);
              break;
            }
          }
          if (result.size() == 0)
            result = rightSets;
          return result;
        }
        // Same for an unusable right side: the left side's sets are returned unchanged.
        if ((rightSets.size() == 0) && (binary.getOperator() == LogicalOperator.And))
        {
          for (MemberSet memberSet : rightSets)
          {
            if (memberSet == this.invalidMember)
            {
              result.add(memberSet);
              break;
            }
          }
          if (result.size() == 0)
            result = leftSets;
          return result;
        }
        // An OR of one set per side can only be kept within one hierarchy; an OR with more sets
        // per side falls through and returns an empty list.
        if ((leftSets.size() == 1) && (rightSets.size() == 1) && (binary.getOperator() == LogicalOperator.Or))
        {
          MemberSet leftSet = leftSets.get(0);
          MemberSet rightSet = rightSets.get(0);
          // A measure condition on one side is dropped and the other side's filter is used.
          if (leftSet == this.measureMember)
          {
            result = rightSets;
          }
          else if (rightSet == this.measureMember)
          {
            result = leftSets;
          }
          else if (leftSet.hierarchy.equals(rightSet.hierarchy))
          {
            // Same hierarchy: the right set gains the left set's level names not yet present, as
            // bare LevelRefs holding only the unique name.
            for (int i = 0; i < leftSet.levels.size(); i++)
            {
              LevelRef level = leftSet.levels.get(i);
              if (!rightSet.levelNames.containsKey(level.uniqueName))
              {
                LevelRef copy = new LevelRef();
                copy.uniqueName = level.uniqueName;
                rightSet.levels.add(copy);
                rightSet.levelNames.put(copy.uniqueName, copy.uniqueName);
              }
            }
            result = rightSets;
          }
          else
          {
            // An OR across hierarchies cannot be a member set, so the whole node is reported.
            leftSets.clear();
            result = new ArrayList<>();
            this.unsupportedNodes.add(node);
          }
        }
        else if ((leftSets.size() > 0) && (rightSets.size() > 0) && (binary.getOperator() == LogicalOperator.And))
        {
          // AND of two non-empty sides merges into the right list: left sets on a hierarchy not
          // yet present are appended, and same-hierarchy pairs are reconciled by level.
          result = rightSets;
          boolean invalid = false;
          boolean conflict = false;
          for (int i = 0; i < leftSets.size(); i++)
          {
            MemberSet leftSet = leftSets.get(i);
            if (invalid)
              break;
            if (leftSet == this.invalidMember)
            {
              invalid = true;
              break;
            }
            if (leftSet != this.measureMember)
            {
              boolean matched = false;
              int j = 0;
              while (j < rightSets.size())
              {
                MemberSet rightSet = rightSets.get(j);
                if (rightSet == this.invalidMember)
                {
                  invalid = true;
                  break;
                }
                if ((rightSet == this.measureMember) || (!leftSet.hierarchy.equals(rightSet.hierarchy)))
                {
                  j++;
                  continue;
                }
                // When the level numbers differ, the side whose deepest level is deeper keeps its
                // levels and the other side's node is reported.
                if (!sameLevels(leftSet, rightSet))
                {
                  int leftLevel = maxLevelNumber(leftSet);
                  int rightLevel = maxLevelNumber(rightSet);
                  // Example: left max 2 and right max 3 keep the right levels. Equal maxima keep
                  // the side with more levels, and ties keep the right.
                  if ((leftLevel <= rightLevel) && ((leftLevel != rightLevel) || (leftSet.levels.size() <= rightSet.levels.size())))
                  {
                    this.unsupportedNodes.add(binary.getLeft());
                  }
                  else
                  {
                    copyLevels(rightSet, leftSet);
                    this.unsupportedNodes.add(binary.getRight());
                  }
                }
                matched = true;
                break;
              }
              // A left hierarchy with no partner on the right joins the result.
              if (!matched)
                rightSets.add(leftSet);
            }
          }
          // Any invalid marker on either side makes the whole AND invalid.
          if (invalid)
          {
            result.clear();
            result.add(this.invalidMember);
            return result;
          }
          if (conflict)
            this.unsupportedNodes.add(node);
          return result;
        }
      }
    }
    else if ((node instanceof UnaryExpression))
    {
      // NOT expressions cannot be mapped to member sets.
      this.unsupportedNodes.add(node);
    }
    else if ((node instanceof FunctionCall))
    {
      // Function calls in WHERE cannot be mapped to member sets.
      this.unsupportedNodes.add(node);
    }
    else if ((node instanceof CallExpression))
    {
      // Handles a single comparison: the table comes from whichever operand names a cube, else the
      // main table, and AccessChecker splits it into a column side and a value side.
      CallExpression comparison = (CallExpression)node;
      FilterContext columnSide = new FilterContext();
      FilterContext valueSide = new FilterContext();
      // The name is lower-cased to match the keys of hierarchies.
      String tableName = this.query.getMainTableName().toLowerCase();
      if (((comparison.getLeft() instanceof AttributeRef)) && (!StringUtils.isEmpty(((AttributeRef)comparison.getLeft()).getCubeName())))
        tableName = ((AttributeRef)comparison.getLeft()).getCubeName().toLowerCase();
      else if (((comparison.getRight() instanceof AttributeRef)) && (!StringUtils.isEmpty(((AttributeRef)comparison.getRight()).getCubeName())))
        tableName = ((AttributeRef)comparison.getRight()).getCubeName().toLowerCase();
      String resolvedName = this.query.resolveTableName(tableName).toLowerCase();
      // Level unique names identify members, so values are matched against that property.
      boolean supported = AccessChecker.analyzeComparison(comparison, columnSide, valueSide, this.hierarchies.get(resolvedName), comparison.getOperator(), "other:leveluniquename");
      // Pattern-style comparisons are treated as unsupported even when the analyser accepts them.
      if ((supported) && ((comparison.getOperator() == ComparisonOperator.LIKE) || (comparison.getOperator() == ComparisonOperator.CUSTOM) || (comparison.getOperator() == ComparisonOperator.CONTAINS) || (comparison.getOperator() == ComparisonOperator.FALSE)))
        supported = false;
      // isFilterRelevant returns false in this class, so this early return only fires in
      // subclasses; it returns an empty list without reporting the node.
      if ((columnSide.member != null) && (isFilterRelevant(columnSide, supported)))
        return result;
      // Only a column compared with a non-column value is kept.
      if ((supported) && (!StringUtils.isEmpty(columnSide.value)) && (columnSide.kind == AccessChecker.Kind.COLUMN) && (valueSide.kind != AccessChecker.Kind.COLUMN))
      {
        // A measure condition goes to HAVING, with the operator flipped when the column is on the
        // right, as in "100 < [Sales]" giving "> 100".
        if (StringUtils.equalsIgnoreCase(columnSide.member.getProperty("other:olaptype"), "Measure"))
        {
          appendHaving(havingClause, "[Measures].[" + columnSide.member.getUniqueName() + "]", comparisonOperator(comparison, comparison.getRight() instanceof AttributeRef), valueSide.value, null);
          result.add(this.measureMember);
        }
        else
        {
          // A hierarchy not yet seen is created off-axis, so it ends up in the slicer; an existing
          // axis set keeps onAxis true.
          String hierarchy = columnSide.member.getProperty("other:hierarchyuniquename");
          // The filter set copies hierarchy, onAxis and dimension from the axis set but gets its
          // own level list.
          recordLevel(columnSide.member, axisSets, false, hierarchy, false);
          MemberSet axisSet = axisSets.get(hierarchy);
          MemberSet filterSet = new MemberSet();
          filterSet.hierarchy = axisSet.hierarchy;
          filterSet.onAxis = axisSet.onAxis;
          filterSet.dimension = axisSet.dimension;
          String levelName = columnSide.member.getProperty("other:leveluniquename");
          // A filter on a CDATA_REFERENCE column can never match.
          if ("CDATA_REFERENCE".equals(levelName))
          {
            result.add(this.invalidMember);
          }
          else
          {
            AxisMemberList memberList = null;
            if (levelMembers.containsKey(levelName))
              memberList = levelMembers.get(levelName);
            // In collect-only mode the level is recorded regardless of members; a missing level
            // number becomes -1 and a missing cardinality 1.
            if (this.collectOnly)
            {
              LevelRef level = new LevelRef();
              level.number = StringUtils.toInt(columnSide.member.getProperty("other:levelnumber"), -1);
              level.cardinality = StringUtils.toInt(columnSide.member.getProperty("other:levelcardinality"), 1);
              level.uniqueName = levelName;
              filterSet.levels.add(level);
              filterSet.levelNames.put(levelName, levelName);
              result.add(filterSet);
            }
            else if ((memberList != null) && (memberList.members.size() > 0))
            {
              // Outside collect-only mode the level is kept only when members are known for it.
              LevelRef level = new LevelRef();
              level.number = StringUtils.toInt(columnSide.member.getProperty("other:levelnumber"), -1);
              level.cardinality = StringUtils.toInt(columnSide.member.getProperty("other:levelcardinality"), 1);
              level.uniqueName = levelName;
              filterSet.levels.add(level);
              filterSet.levelNames.put(levelName, levelName);
              result.add(filterSet);
            }
            else if ((memberList == null) && ((comparison.getOperator() == ComparisonOperator.EQUAL) || (comparison.getOperator() == ComparisonOperator.IN)))
            {
              // An equality or IN with no member list for the level counts as a filter that cannot
              // match, which stops generation in buildMdx.
              result.add(this.invalidMember);
            }
          }
        }
      }
      // A comparison that produced nothing, including one whose member list exists but is empty,
      // is reported.
      if (result.size() == 0)
        this.unsupportedNodes.add(node);
    }
    return result;
  }

  /**
   * Hook for subclasses that want some comparisons dropped without being reported; this class
   * drops none.
   */
  protected boolean isFilterRelevant(FilterContext columnSide, boolean supported)
  {
    return false;
  }

  /**
   * True only when every level number in the first set equals every level number in the second; an
   * empty set on either side gives true. Example: {2} and {2,2} match, {2} and {2,3} do not.
   */
  protected boolean sameLevels(MemberSet first, MemberSet second)
  {
    boolean same = true;
    for (LevelRef firstLevel : first.levels)
    {
      for (LevelRef secondLevel : second.levels)
      {
        if (firstLevel.number != secondLevel.number)
        {
          same = false;
          break;
        }
      }
    }
    return same;
  }

  /**
   * Decides by name alone.
   */
  public static boolean isAggregate(FunctionCall function)
  {
    return isAggregateName(function.getName());
  }

  /**
   * Six names count as aggregates, compared without regard to case: AVG, COUNT, EXEC, MAX, MIN and
   * SUM.
   */
  public static boolean isAggregateName(String name)
  {
    return (StringUtils.equalsIgnoreCase(name, "AVG")) || (StringUtils.equalsIgnoreCase(name, "COUNT")) || (StringUtils.equalsIgnoreCase(name, "EXEC")) || (StringUtils.equalsIgnoreCase(name, "MAX")) || (StringUtils.equalsIgnoreCase(name, "MIN")) || (StringUtils.equalsIgnoreCase(name, "SUM"));
  }

  /**
   * Returns the one column a call works on: a direct column, a column inside DISTINCT, or a
   * WildcardMember for a literal argument. It returns null for any other shape or argument count.
   */
  public static AttributeRef getSingleColumn(FunctionCall function)
  {
    AttributeRef column = null;
    if (function.getArguments().size() == 1)
    {
      Expression argument = function.getArguments().get(0);
      // A literal argument yields a new WildcardMember, so the count covers the whole table.
      if ((argument instanceof AttributeRef))
        column = (AttributeRef)argument;
      else if ((argument instanceof Element))
        column = new WildcardMember();
      else if (((argument instanceof FunctionCall)) && (StringUtils.equalsIgnoreCase("DISTINCT", ((FunctionCall)argument).getName())) && (((FunctionCall)argument).getArguments().size() == 1) && ((((FunctionCall)argument).getArguments().get(0) instanceof AttributeRef)))
        column = (AttributeRef)((FunctionCall)argument).getArguments().get(0);
    }
    return column;
  }

  /**
   * Returns 0 for a set without levels; numbers of 0 or below, such as the -1 default, also yield
   * 0.
   */
  protected int maxLevelNumber(MemberSet memberSet)
  {
    int max = 0;
    for (int i = 0; i < memberSet.levels.size(); i++)
    {
      LevelRef level = memberSet.levels.get(i);
      if (level.number > max)
        max = level.number;
    }
    return max;
  }

  /**
   * Replaces the target's levels with the source's, sharing the same LevelRef objects, so later
   * changes to one show in both.
   */
  protected void copyLevels(MemberSet target, MemberSet source)
  {
    target.levels.clear();
    target.levelNames.clear();
    for (LevelRef level : source.levels)
    {
      target.levels.add(level);
      target.levelNames.put(level.uniqueName, level.uniqueName);
    }
  }
}
