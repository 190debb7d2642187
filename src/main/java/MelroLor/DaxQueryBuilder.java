/*
 * Translates a parsed SQL SELECT into the text of a DAX query. A caller may run the static
 * validateSelect first, then builds the object with the statement and connection and calls
 * generate, which runs buildDax; the results are then read through getDax, isEmpty,
 * getColumnAliases and the public unsupported list. buildDax loads column metadata through
 * AccessChecker into metadataByCube (per table) and a name-keyed table. It checks the grouping and
 * aggregate rules, then picks one writer: a filter table, ROW, SELECTCOLUMNS over joins, GENERATE,
 * SUMMARIZE or SUMMARIZECOLUMNS. Writers append to one StringBuilder and record result names
 * through putAlias, while the translate methods recurse over expression trees and put each part
 * they cannot express into unsupported.
 */
package MelroLor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds a DAX query (EVALUATE / SUMMARIZECOLUMNS / SELECTCOLUMNS / FILTER / ROW / ...)
 * for an SQL SELECT statement.
 *
 * While building, the builder remembers for every result column name (and alias) the
 * name it is reported under, see {@link #getColumnAliases()}.
 */
public class DaxQueryBuilder
	{
	/**
	 * Stays "" until buildDax runs to its end; the early return for an empty selection leaves it
	 * "".
	 */
	protected String dax = "";
	
	/**
	 * Set to true only by buildDax, when no selected column outside the cdata references and no
	 * function call remains; then no DAX is written.
	 */
	protected boolean empty;
	/**
	 * Cast to QueryRequest without a check in buildDax, findMetadata, resolveAggregateTable and
	 * others, so it must be a SELECT (validateSelect enforces this).
	 */
	protected SqlStatement statement;
	/**
	 * Used only to fetch cube columns through AccessChecker.fetchColumns.
	 */
	protected ConnectionProperties connection;
	
	/**
	 * Expressions that could not be compiled to DAX (e.g. subqueries other than IN).
	 */
	public List<Expression> unsupported = new ArrayList<Expression>();

	/**
	 * Result column name / alias (also in {@link StringUtils#normalize normalized} form)
	 * -> the name to report the column under. Populated while building.
	 */
	protected Hashtable<String, String> columnAliases = new Hashtable<String, String>();

	/**
	 * Column metadata of every loaded cube, keyed by the normalized table key.
	 */
	private Hashtable<String, DimensionIndex> metadataByCube = new Hashtable<String, DimensionIndex>();


	/**
	 * Only stores the two references; no metadata is loaded and no DAX is built until generate is
	 * called.
	 */
	public DaxQueryBuilder(SqlStatement statement, ConnectionProperties connection)
		{
		super();
		this.statement = statement;
		this.connection = connection;
		}
	
	
	/**
	 * None of columnAliases, unsupported or metadataByCube is cleared here, so a second call adds
	 * to what the first call left. When emptyParent is true the writers put a FALSE() filter in
	 * place of the WHERE or HAVING.
	 */
	public void generate(String catalogName, boolean emptyParent) throws OlapException
		{
		buildDax(catalogName, emptyParent);
		}


	public String getDax()
		{
		return dax;
		}


	public boolean isEmpty()
		{
		return empty;
		}


	/**
	 * Returns the live table rather than a copy, so callers see every alias that later putAlias
	 * calls add.
	 */
	public Hashtable<String, String> getColumnAliases()
		{
		return columnAliases;
		}


	/**
	 * Validates an SQL statement before any DAX is generated and throws for constructs
	 * that are invalid or not supported.
	 */
	public static void validateSelect(SqlStatement stmt) throws OlapException
		{
		// Rejecting other statement kinds first makes the cast below safe.
		if (!(stmt instanceof QueryRequest))
			{
			throw ErrorFactory.create("SqlException", "Only SELECT statements are currently supported.", new Object[0]);
			}

		QueryRequest qr = (QueryRequest)stmt;

		boolean hasBareColumn = false;
		boolean hasFunction = false;
		// These three flags are computed from the SELECT list and GROUP BY alone, before any
		// metadata is loaded.
		boolean hasGroupBy = qr.getGroupBy().size() > 0;
		// the FROM table is the virtual 'Measures' table
		boolean measureCube = StringUtils.equalsIgnoreCase("Measures", qr.getTable().getName());
		
		for (ColumnReference cr : qr.getColumns())
			{
			// A CASE with no aggregate inside is a per-row column, so it does not count as a
			// function. For example, CASE WHEN x > 1 THEN 1 END does not set hasFunction, but a
			// CASE that wraps SUM(x) does.
			if (cr instanceof FunctionCall && !(isCaseColumn(cr) && !containsAggregate(cr)))
				{
				hasFunction = true;
				continue;
				}
			// Only AttributeRef entries count as bare columns; any other kind of column reference
			// sets neither flag.
			if (cr instanceof AttributeRef)
				{
				hasBareColumn = true;
				}
			}

		// a function plus a bare column without GROUP BY is only valid when every bare
		// column comes from the virtual 'Measures' table
		if (hasFunction && hasBareColumn && !hasGroupBy)
			{
			boolean allMeasures = true;
			boolean joinedMeasures = false;
			// Each JoinClause's table holds the next join, so this loop visits every joined table
			// in the chain.
			for (JoinClause jc = qr.getTable().getJoin(); jc != null; jc = jc.getTable().getJoin())
				{
				if (StringUtils.equalsIgnoreCase("Measures", jc.getTable().getName()))
					{
					joinedMeasures = true;
					}
				}
			// When neither the FROM table nor a joined table is 'Measures', every bare column has
			// to be qualified with a 'Measures' table to pass.
			if (!measureCube && !joinedMeasures)
				{
				for (ColumnReference cr : qr.getColumns())
					{
					if (cr instanceof AttributeRef)
						{
						String tbl = null;
						// An unqualified column leaves tbl null, which fails the 'Measures' test.
						// A failed table lookup is swallowed and has the same effect.
						if (cr.getTable() != null && !StringUtils.isBlank(cr.getCubeName()))
							{
							try { Formatter t = qr.getTable(cr.getCubeName()); if (t != null) tbl = t.getName(); }
							catch (Exception ignore) { }
							}
						if (!StringUtils.equalsIgnoreCase("Measures", tbl))
							{
							allMeasures = false;
							break;
							}
						}
					}
				}
			// Example: SELECT Region, SUM(Sales) FROM Cube with no GROUP BY sets both flags; Cube
			// is not 'Measures' and Region is unqualified, so this throws and names Region.
			if (!allMeasures && !measureCube && !joinedMeasures)
				{
				// report the first bare column
				String firstMeasure = "";
				// Names the first bare column in SELECT order, which may not be the one that
				// failed the check.
				for (ColumnReference cr : qr.getColumns())
					{
					if (cr instanceof AttributeRef)
						{
						firstMeasure = cr.getName();
						break;
						}
					}
				throw ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x00060001, "Column '" + firstMeasure + "' is invalid in the select list because it is not contained in either an aggregate function or the GROUP BY clause."));
				}
			}
		
		// HAVING needs a GROUP BY or an aggregate, unless the query is on the virtual
		// 'Measures' table
		if (qr.getHaving() != null && !hasGroupBy && !hasFunction)
			{
			// Reached only when there is a HAVING clause with no GROUP BY and no aggregate in the
			// SELECT list; a 'Measures' table in the FROM or in any join still allows it.
			boolean joinOnMeasures = false;
			for (JoinClause jc = qr.getTable().getJoin(); jc != null; jc = jc.getTable().getJoin())
				{
				if (StringUtils.equalsIgnoreCase("Measures", jc.getTable().getName()))
					{
					joinOnMeasures = true;
					break;
					}
				}
			if (!measureCube && !joinOnMeasures)
				{
				throw ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x00060001, "A HAVING clause requires a GROUP BY clause or aggregate function."));
				}
			}

		// Runs after the column checks, so a grouping or HAVING error is reported before a
		// subquery error.
		validateSubquery(qr.getWhere());
		}


	/**
	 * Walks the WHERE predicate and rejects any comparison whose right hand side is a
	 * subquery, other than [NOT] IN.
	 */
	private static void validateSubquery(Expression where) throws OlapException
		{
		// A missing WHERE clause has nothing to check.
		if (where == null)
			{
			return;
			}
		// Only comparisons and AND/OR trees are walked; a NOT (UnaryExpression) or an InExpression
		// is not descended into.
		if (where instanceof CallExpression)
			{
			CallExpression call = (CallExpression)where;
			// Only comparisons whose right-hand side is a subquery are looked at; [NOT] IN with a
			// subquery passes here and is translated later.
			if (call.getRight() instanceof SubqueryExpression)
				{
				ComparisonOperator operator = call.getOperator();
				if (operator != ComparisonOperator.IN && operator != ComparisonOperator.NOT_IN)
					{
					throw ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x00060001, "Subquery returned more than 1 value. This is not permitted when the subquery follows =, !=, <, <=, >, >=."));
					}
				}
			}
		else if (where instanceof BinaryExpression)
			{
			BinaryExpression binary = (BinaryExpression)where;
			validateSubquery(binary.getLeft());
			validateSubquery(binary.getRight());
			}
		}


	/** Registers a column / alias name, also in the unquoted table form ('Table'[Col] ->
	 * Table[Col]) and the normalized forms, all pointing at the reported name. */
	private void putAlias(String name, String value)
		{
		// The raw name is always overwritten, so the last registration wins. The derived
		// normalized keys are only added when absent, so the first registration keeps them.
		columnAliases.put(name, value);
		String normal = null;
		if (name.startsWith("'"))
			{
			// Example: for "'Sales'[Amount]", p is the index of "'[", and substring(1, p) +
			// substring(p + 1) gives "Sales[Amount]". The test p > 0 needs a quote at index 0 that
			// closes later in the name.
			int p = name.indexOf("'[");
			if (p > 0)
				{
				normal = name.substring(1, p) + name.substring(p + 1);
				columnAliases.put(normal, value);
				}
			}
		String norm = StringUtils.normalize(name);
		if (!columnAliases.containsKey(norm)) columnAliases.put(norm, value);
		if (normal != null)
			{
			String normNormal = StringUtils.normalize(normal);
			if (!columnAliases.containsKey(normNormal)) columnAliases.put(normNormal, value);
			}
		}


	/**
	 * Name a result column is reported under:  its alias, else its name, qualified with
	 * its source name when requested.
	 */
	private String columnName(ColumnReference cr, boolean join)
		{
		// An alias always wins, even in a join.
		if (cr.hasAlias())
			{
			return cr.getAlias();
			}
		String name = cr.getName();
		// Function calls are never qualified. A column with a table becomes, for example,
		// "Sales.Amount" when join is true; a blank table name falls back to the bare name.
		if (join && !(cr instanceof FunctionCall) && cr.getTable() != null)
			{
			String tableName = cr.getTable().getName();
			if (!StringUtils.isBlank(tableName))
				{
				return tableName + "." + name;
				}
			}
		return name;
		}


	/**
	 * Resolves the selected column matching a GROUP BY reference (same name and table),
	 * so a grouped row is reported under the SELECT list's name.
	 */
	private ColumnReference findMatchingColumn(ColumnReference group, List<ColumnReference> selected, QueryRequest qr, String cubeName)
		{
		// A group entry without a name cannot be matched, so it is returned as it is.
		String name = group.getName();
		if (StringUtils.isBlank(name))
			{
			return group;
			}
		// Both sides are resolved through resolveTable with the same default cube, so an
		// unqualified column and one qualified with the FROM table compare equal.
		String table = resolveTable(group, qr, cubeName);
		for (int i = 0; i < selected.size(); i++)
			{
			ColumnReference candidate = selected.get(i);
			if (StringUtils.equalsIgnoreCase(candidate.getName(), name))
				{
				if (StringUtils.equalsIgnoreCase(resolveTable(candidate, qr, cubeName), table))
					{
					return candidate;
					}
				}
			}
		// With no match, the GROUP BY reference itself is used and its own name is reported.
		return group;
		}


	protected void buildDax(String catalogName, boolean emptyParent) throws OlapException
		{
		// This cast relies on the statement being a QueryRequest; validateSelect ensures that.
		QueryRequest qr = (QueryRequest) statement;

		Formatter fromTable = qr.getTable();
		String cubeName = fromTable.getName();

		boolean distinct = qr.isDistinct();

		List<ColumnReference> columnRefs = new ArrayList<ColumnReference>();
		List<FunctionCall> functionCalls = new ArrayList<FunctionCall>();
		boolean hasGroupBy = qr.getGroupBy().size() > 0;
		boolean isAggregateCase = false; // the SELECT list contains a CASE

		// Splits the SELECT list into aggregate or function columns and bare columns; other column
		// kinds go into neither list.
		for (ColumnReference cr : qr.getColumns())
			{
			if (cr instanceof FunctionCall)
				{
				functionCalls.add((FunctionCall)cr);
				// Set for any CASE in the SELECT list, with or without an aggregate inside;
				// plainCaseOnly narrows this further down.
				if (isCaseColumn(cr)) isAggregateCase = true;
				}
			else if (cr instanceof AttributeRef)
				{
				columnRefs.add(cr);
				}
			}

		// load the column metadata of the FROM cube and of every joined cube
		Hashtable<String, ColumnMetadata> cubeColumns = new Hashtable<String, ColumnMetadata>();
		// fullMeasureSelection and allReal both start from the FROM cube alone; joined cubes only
		// add entries to cubeColumns.
		boolean fullMeasureSelection = false;
		boolean hasJoin = fromTable.getJoin() != null;
		boolean allReal = true; // every non-cdata column of the FROM cube is a measure
		int realColumnCount = 0;
		// Any failure while loading the FROM cube skips the rest of loading, including the joins.
		// The method then runs with partial or empty cubeColumns, and every column is treated as
		// neither a measure nor a cdata reference.
		try
			{
			DimensionIndex cube = AccessChecker.fetchColumns(connection, fromTable.getCatalog(), fromTable.getSchema(), cubeName);
			// The key is normalized so that findMetadata, which normalizes the table key of a
			// column's qualifier, finds the same entry.
			metadataByCube.put(StringUtils.normalize(fromTable.getKey()), cube);

			for (int j = 0; j < cube.getColumnCount(); j++)
				{
				ColumnMetadata cm = cube.getColumn(j);
				if (cm != null)
					{
					cubeColumns.put(cm.getUniqueName(), cm);
					String levelName = cm.getProperty("other:leveluniquename");
					// Columns whose level unique name is CDATA_REFERENCE are left out of both the
					// count and the all-measures test.
					if (!"CDATA_REFERENCE".equals(levelName))
						{
						realColumnCount += 1;
						if (!isMeasure(cm)) allReal = false;
						}
					}
				}
			// every column of the cube is selected
			if (functionCalls.size() == 0 && columnRefs.size() > 0 && columnRefs.size() == cube.getColumnCount())
				{
				// Compares counts only, against every column of the cube including cdata columns.
				// Example: a cube with 3 columns and a SELECT of 3 bare columns with no functions
				// sets this flag, which lets writeFilterTable emit the bare table.
				fullMeasureSelection = true;
				}

			// merge the columns of every joined cube, except of a joined 'Measures' table
			if (hasJoin)
				{
				// Walks the join chain and loads each joined table's columns into metadataByCube
				// under its own normalized key.
				JoinClause jc = fromTable.getJoin();
				while (jc != null)
					{
					String jname = jc.getTable().getName();
					try
						{
						// A failure for one joined table is caught here, so the tables after it
						// still load.
						DimensionIndex jcube = AccessChecker.fetchColumns(connection, jc.getTable().getCatalog(), jc.getTable().getSchema(), jname);
						metadataByCube.put(StringUtils.normalize(jc.getTable().getKey()), jcube);
						for (int j = 0; j < jcube.getColumnCount(); j++)
							{
							ColumnMetadata cm = jcube.getColumn(j);
							// On a name clash the entry already present (the FROM cube's) wins. A
							// joined 'Measures' table goes into metadataByCube but never into
							// cubeColumns.
							if (!StringUtils.equalsIgnoreCase(jname, "Measures") && cm != null && !cubeColumns.containsKey(cm.getUniqueName()))
								{
								cubeColumns.put(cm.getUniqueName(), cm);
								}
							}
						}
					catch (Exception eInner) { }
					jc = jc.getTable().getJoin();
					}
				}
			}
		catch (Exception e)
			{
			// metadata could not be loaded; continue without it
			}

		// the selected columns that are not cdata references
		List<ColumnReference> betweenColumnRefs = new ArrayList<ColumnReference>();
		// Cdata reference columns are not projected; betweenColumnRefs holds the columns that are.
		for (int i = 0; i < columnRefs.size(); i++)
			{
			ColumnReference mr = columnRefs.get(i);
			if (!isCdataReference(mr, cubeColumns))
				{
				betweenColumnRefs.add(mr);
				}
			}
		
		// Example: a SELECT of only cdata reference columns leaves nothing to evaluate. The
		// builder is then flagged empty and dax stays "".
		if (betweenColumnRefs.size() == 0 && functionCalls.size() == 0)
			{
			empty = true;
			return;
			}

		// the FROM cube is a folder of measures
		boolean folderCube = StringUtils.equalsIgnoreCase("Measures", cubeName) || (realColumnCount > 0 && allReal);

		// folderCube above is true for a FROM table named 'Measures', or for a cube whose
		// non-cdata columns are all measures (for example 4 of 4). A cube with no non-cdata
		// columns does not count, because realColumnCount must be above 0.
		if (hasGroupBy)
			{
			for (int i = 0; i < qr.getGroupBy().size(); i++)
				{
				Expression g = qr.getGroupBy().get(i);
				// Measures cannot serve as group keys. The lookup goes through metadataByCube, so
				// it works for qualified columns of joined tables too.
				if (g instanceof AttributeRef && isMeasure(findMetadata((ColumnReference)g)))
					{
					throw ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x00060001, "Cannot GROUP BY an aggregated measure column."));
					}
				}
			}

		// Checks every SELECT item, the HAVING clause and each ORDER BY key. A null HAVING matches
		// none of the branches in checkAggregateNesting and passes.
		for (ColumnReference c : qr.getColumns())
			{
			checkAggregateNesting(c, null, folderCube);
			}
		checkAggregateNesting(qr.getHaving(), null, folderCube);
		for (ResultColumn oi : qr.getOrderBy())
			{
			checkAggregateNesting(oi.getExpression(), null, folderCube);
			}

		boolean fromMeasures = StringUtils.equalsIgnoreCase("Measures", cubeName);
		// The join helpers are only asked when a join exists; with no join both flags stay false.
		boolean joinedMeasures = hasJoin && hasMeasureJoin(qr);
		boolean leftJoin = hasJoin && hasLeftJoin(qr);

		// a selected column is a measure
		boolean hasMeasureColumn = false;
		// The scan is skipped when a 'Measures' table is involved, because the routing below then
		// goes to SUMMARIZECOLUMNS whatever the result.
		if (!fromMeasures && !joinedMeasures)
			{
			for (int i = 0; i < betweenColumnRefs.size(); i++)
				{
				ColumnReference mr = betweenColumnRefs.get(i);
				if (isMeasure(cubeColumns.get(mr.getName())))
					{
					hasMeasureColumn = true;
					break;
					}
				}
			}

		// every function is a CASE without aggregates or measures (a per-row column)
		boolean plainCaseOnly = isAggregateCase && !hasJoin && !hasGroupBy && !fromMeasures && !joinedMeasures && !hasMeasureColumn;
		// A CASE stays "plain" only if every selected function is a CASE with no aggregate and no
		// measure column inside. One SUM next to it, or a CASE over a measure, sends the query to
		// aggregation.
		if (plainCaseOnly)
			{
			for (int i = 0; i < functionCalls.size(); i++)
				{
				FunctionCall f = functionCalls.get(i);
				if (!isCaseColumn(f) || containsMeasure(f))
					{
					plainCaseOnly = false;
					break;
					}
				}
			}

		StringBuilder sb = new StringBuilder();

		// The first branch handles row-level queries: no 'Measures' table, no GROUP BY, no measure
		// column, and either no CASE or only plain CASEs. Aggregates over joins, left-join
		// groupings and everything involving measures fall to the later branches.
		if (!fromMeasures && !joinedMeasures && !hasGroupBy && !hasMeasureColumn && (!isAggregateCase || plainCaseOnly))
			{
			// With a join: aggregates go to SUMMARIZECOLUMNS, cross joins only go to GENERATE, and
			// other joins go to SELECTCOLUMNS over NATURAL joins.
			if (hasJoin)
				{
				if (functionCalls.size() > 0)
					{
					writeSummarizeColumns(sb, qr, cubeName, betweenColumnRefs, functionCalls, cubeColumns, emptyParent, hasJoin);
					}
				else if (onlyCrossJoins(qr))
					{
					writeGenerate(sb, qr, cubeName, betweenColumnRefs, cubeColumns, emptyParent, distinct);
					}
				else
					{
					writeSelectColumns(sb, qr, cubeName, betweenColumnRefs, cubeColumns, emptyParent, distinct);
					}
				}
			else if (functionCalls.size() > 0 && betweenColumnRefs.size() == 0 && !plainCaseOnly)
				{
				// A SELECT made only of functions, with no projected columns (for example SELECT
				// COUNT(*) FROM Cube), becomes a single ROW.
				writeRow(sb, qr, cubeName, functionCalls, cubeColumns, emptyParent);
				}
			else
				{
				// Covers plain projections and per-row CASE columns over one table.
				writeFilterTable(sb, qr, cubeName, betweenColumnRefs, functionCalls, cubeColumns, emptyParent, fullMeasureSelection, distinct);
				}
			}
		else if (leftJoin && !fromMeasures && !joinedMeasures && !hasMeasureColumn)
			{
			// A left join with GROUP BY or a non-plain CASE uses SUMMARIZE, so groups are built
			// from the FROM cube's rows.
			writeSummarize(sb, qr, cubeName, betweenColumnRefs, functionCalls, cubeColumns, emptyParent, hasJoin);
			}
		else
			{
			// Everything else, including every query on or joined to 'Measures', is written as
			// SUMMARIZECOLUMNS.
			writeSummarizeColumns(sb, qr, cubeName, betweenColumnRefs, functionCalls, cubeColumns, emptyParent, hasJoin);
			}
		
		// dax is assigned only here, after a writer has finished.
		dax = sb.toString();
		}
	
	
	/**
	 * Writes a projection / filter table:
	 *
	 *   EVALUATE
	 *   TOPN(n,                                 -- optional
	 *     DISTINCT(                             -- optional
	 *       SELECTCOLUMNS(
	 *         FILTER('Cube', <filter>),         -- or just 'Cube'
	 *         "c", 'Cube'[c], ...)
	 *   ORDER BY ...
	 */
	private void writeFilterTable(StringBuilder sb, QueryRequest qr, String cubeName, List<ColumnReference> columnRefs, List<FunctionCall> functionCalls, Hashtable<String, ColumnMetadata> cube, boolean emptyView, boolean wholeTable, boolean distinct) throws OlapException
		{
		// ORDER BY columns that are not projected; they are added to the SELECTCOLUMNS
		List<ColumnReference> orderColumns = new ArrayList<ColumnReference>();
		// ORDER BY keys that are plain columns are compared by name alone (case-insensitive,
		// ignoring table), so a key already in the SELECT list is not added a second time.
		for (int i = 0; i < qr.getOrderBy().size(); i++)
			{
			Expression oe = qr.getOrderBy().get(i).getExpression();
			if (!(oe instanceof ColumnReference) || oe instanceof FunctionCall) continue;
			ColumnReference oc = (ColumnReference)oe;
			boolean projected = false;
			for (ColumnReference pc : columnRefs)
				{
				if (StringUtils.equalsIgnoreCase(pc.getName(), oc.getName()))
					{
					projected = true;
					break;
					}
				}
			if (!projected) orderColumns.add(oc);
			}
		// The extra sort columns have to be projected, so the bare table form is no longer
		// possible.
		if (orderColumns.size() > 0) wholeTable = false;

		int rowCount = qr.getLimit();
		int rowOffset = qr.getOffset();
		// TOPN has to keep the skipped rows too: LIMIT 10 OFFSET 20 gives TOPN(30, ...). The
		// offset has no other effect in this method.
		int topCountD = rowCount > 0 ? (rowOffset > 0 ? rowCount + rowOffset : rowCount) : 0;
		boolean hasOrderBy = qr.getOrderBy().size() > 0;
		boolean topD = topCountD > 0;
		String cubeRef = "'" + escapeSingleQuote(cubeName) + "'";
		
		String filter = null;
		// An empty view takes precedence over any WHERE clause.
		if (emptyView)
			{
			filter = "FALSE()";
			}
		else if (qr.getWhere() != null)
			{
			// May be null when the whole WHERE could not be translated; the query then runs
			// unfiltered and the parts sit in unsupported.
			filter = translateExpression(qr.getWhere(), cubeName, cube);
			}
		
		String tableExpr;
		if (filter != null)
			{
			tableExpr =
				"FILTER(\r\n" +
				"    " + cubeRef + ",\r\n" +
				"    " + filter + "\r\n" +
				"  )";
			}
		else
			{
			tableExpr = cubeRef;
			}

		// all columns, no filter, no functions and no TOP:  the table itself
		boolean bare = wholeTable && filter == null && functionCalls.size() == 0 && !topD;
		sb.append("EVALUATE\r\n");
		if (topD)
			{
			sb.append("TOPN(").append(topCountD).append(",\r\n");
			}
		if (distinct)
			{
			sb.append("DISTINCT(\r\n");
			}
		
		// The bare table is returned with its own column names, so each selected column is
		// registered under its 'Cube'[name] form with the plain name as the reported name.
		if (bare)
			{
			sb.append("  ").append(cubeRef);
			for (ColumnReference cr : columnRefs)
				{
				String name = cr.getName();
				putAlias("'" + escapeSingleQuote(cubeName) + "'[" + name + "]", name);
				}
			}
		else if (columnRefs.size() <= 0 && functionCalls.size() <= 0 && orderColumns.size() <= 0)
			{
			// Nothing to project, so the table or FILTER expression is evaluated as it is.
			sb.append("  ").append(tableExpr);
			}
		else
			{
			sb.append("  SELECTCOLUMNS(\r\n");
			sb.append("    ").append(tableExpr);

			for (ColumnReference cr : columnRefs)
				{
				String expression = translateColumn(cr, cubeName, cube);
				// The output name comes from StringUtils.qualifiedName of the alias and name. It
				// is registered in brackets, because SELECTCOLUMNS output columns are referenced
				// that way.
				String reported = StringUtils.qualifiedName(cr.getAlias(), cr.getName());
				sb.append(",\r\n    \"").append(escapeDoubleQuote(reported)).append("\", ").append(expression);
				putAlias("[" + reported + "]", reported);
				}
			for (ColumnReference cr : orderColumns)
				{
				String expression = translateColumn(cr, cubeName, cube);
				String reported = cr.getName();
				sb.append(",\r\n    \"").append(escapeDoubleQuote(reported)).append("\", ").append(expression);
				putAlias("[" + reported + "]", reported);
				}
			for (FunctionCall fc : functionCalls)
				{
				String reported = StringUtils.qualifiedName(fc.getAlias(), fc.getName());
				// A CASE is translated inline as SWITCH, reading columns directly (no
				// SELECTEDVALUE) since SELECTCOLUMNS evaluates per row. Any other function is
				// written as a bracketed reference to its own result name.
				String target = isCaseColumn(fc)
					? translateMeasure(fc, cubeName, cube)
					: ("[" + reported + "]");
				sb.append(",\r\n    \"").append(escapeDoubleQuote(reported)).append("\", ").append(target);
				putAlias("[" + reported + "]", reported);
				}
			sb.append("\r\n  )");
			}
		// DISTINCT closes before the TOPN order arguments are appended, so they apply to TOPN.
		if (distinct)
			{
			sb.append("\r\n)");
			}
		// TOPN takes the ORDER BY keys as its order arguments
		if (topD && hasOrderBy)
			{
			// The TOPN order arguments name bracketed result columns; expressions that are not
			// columns are written with their toString form.
			sb.append(",\r\n  ");
			for (int i = 0; i < qr.getOrderBy().size(); i++)
				{
				ResultColumn oi = qr.getOrderBy().get(i);
				if (i > 0) sb.append(", ");
				Expression oe = oi.getExpression();
				if (oe instanceof ColumnReference)
					{
					String n = StringUtils.qualifiedName(((ColumnReference)oe).getAlias(), ((ColumnReference)oe).getName());
					sb.append("[").append(n).append("]");
					}
				else
					{
					sb.append(oe.toString());
					}
				sb.append(", ").append(oi.getMapping() == SortOrder.Desc ? "DESC" : "ASC");
				}
			sb.append("\r\n)");
			// The same keys are also emitted as a trailing ORDER BY, because TOPN picks the rows
			// but does not order the output.
			writeOrderBy(sb, qr, cubeName, cube, true, functionCalls, null);
			}
		else if (topD)
			{
			// Without ORDER BY, TOPN is closed with only its count.
			sb.append("\r\n)");
			}
		else
			{
			// No TOPN: the ORDER BY, if any, follows the table directly.
			writeOrderBy(sb, qr, cubeName, cube, true, functionCalls, null);
			}
		sb.append("\r\n");
		}
	
	
	/**
	 * Writes a SUMMARIZECOLUMNS aggregation table:
	 *
	 *   EVALUATE
	 *   FILTER(                              -- only with HAVING or in an empty view
	 *     SUMMARIZECOLUMNS(
	 *       'Cube'[level],                   -- one per group level
	 *       FILTER('Cube', <filter>),        -- one per filtered table
	 *       "alias", [measure expr]          -- one per measure / function
	 *     ),
	 *     HAVING
	 *   )
	 *   ORDER BY ...
	 */
	private void writeSummarizeColumns(StringBuilder sb, QueryRequest qr, String cubeName, List<ColumnReference> columnRefs, List<FunctionCall> functionCalls, Hashtable<String, ColumnMetadata> cube, boolean emptyView, boolean join) throws OlapException
		{
		// GROUP BY entries that are AttributeRef become the group levels; other GROUP BY
		// expressions are ignored here.
		boolean hasGroupBy = qr.getGroupBy().size() > 0;
		List<ColumnReference> levels = new ArrayList<ColumnReference>();
		List<ColumnReference> measures = new ArrayList<ColumnReference>();
		if (hasGroupBy)
			{
			for (Expression g : qr.getGroupBy())
				{
				if (g instanceof AttributeRef)
					{
					levels.add((ColumnReference)g);
					}
				}
			}
		for (ColumnReference cr : columnRefs)
			{
			// A column counts as a measure if its table resolves to 'Measures' or its metadata
			// marks it as a measure; measures become named result columns instead of group levels.
			boolean isMeasure = StringUtils.equalsIgnoreCase(resolveTable(cr, qr, cubeName), "Measures");
			if (!isMeasure && isMeasure(cube.get(cr.getName())))
				{
				isMeasure = true;
				}
			if (isMeasure)
				{
				measures.add(cr);
				continue;
				}
			// With GROUP BY, selected non-measure columns are not added again, since the GROUP BY
			// levels already cover them.
			if (!hasGroupBy)
				{
				// without GROUP BY every non-measure column is a group level
				levels.add(cr);
				}
			}
		
		String having2 = null;
		if (qr.getHaving() != null)
			{
			// buildFilterExpression may return null when nothing in HAVING translates; then there
			// is no FILTER wrapper.
			having2 = buildFilterExpression(qr.getHaving(), functionCalls, cubeName, cube);
			}

		// an empty view, or on the 'Measures' table a FALSE WHERE, becomes a FALSE() filter
		boolean foldedFalse = emptyView || (StringUtils.equalsIgnoreCase(cubeName, "Measures")
			&& (qr.getWhere() instanceof CallExpression
				&& ((CallExpression)qr.getWhere()).getOperator() == ComparisonOperator.FALSE));

		// foldedFalse above is true for an empty view, or for a WHERE of FALSE on the 'Measures'
		// table. In both cases WHERE is skipped and FALSE() becomes the outer filter.
		Hashtable<String, String> filters = null;
		ArrayList<String> filterList = null;
		// The WHERE is split per table, so each table gets its own FILTER argument inside
		// SUMMARIZECOLUMNS.
		if (qr.getWhere() != null && !foldedFalse)
			{
			filters = new Hashtable<String, String>();
			filterList = new ArrayList<String>();
			collectFilter(qr.getWhere(), qr, cubeName, cube, filters, filterList);
			}
		
		// A folded FALSE replaces any HAVING filter.
		String havingFilter = foldedFalse ? "FALSE()" : having2;
		
		boolean wrap = havingFilter != null;
		// Wrapping in FILTER nests SUMMARIZECOLUMNS one level deeper, so its arguments get the
		// deeper indent.
		String ind = wrap ? "        " : "    ";
		
		if (wrap)
			{
			sb.append("EVALUATE\r\nFILTER(\r\n    SUMMARIZECOLUMNS(\r\n");
			}
		else
			{
			sb.append("EVALUATE\r\nSUMMARIZECOLUMNS(\r\n");
			}
		
		// Despite its name, first becomes true once any argument has been written, and from then
		// on a comma goes before each next argument.
		boolean first = false;
		
		for (int i = 0; i < levels.size(); i++)
			{
			ColumnReference cr = levels.get(i);
			String expression = translateColumn(cr, cubeName, cube);
			
			if (first) sb.append(",\r\n");
			sb.append(ind).append(expression);
			// The level's DAX expression is mapped to the SELECT list's name for the same column,
			// qualified with its table when join is set.
			putAlias(expression, columnName(findMatchingColumn(cr, columnRefs, qr, cubeName), join));
			first = true;
			}
		
		if (filterList != null)
			{
			for (int i = 0; i < filterList.size(); i++)
				{
				String filterName = filterList.get(i);
				String filterExpression = filters.get(filterName);
				
				if (first) sb.append(",\r\n");
				// One FILTER('Table', cond1 && cond2) per table, in the order the tables first
				// appear in WHERE.
				sb.append(ind).append("FILTER('").append(escapeSingleQuote(filterName)).append("', ").append(filterExpression).append(")");
				
				first = true;
				}
			}
		
		for (int i = 0; i < measures.size(); i++)
			{
			ColumnReference measure = measures.get(i);
			String measureName = measure.getName();
			String reported = StringUtils.qualifiedName(measure.getAlias(), measureName);
			
			if (first) sb.append(",\r\n");
			// Measures are referenced bare by name and reported under their SELECT name.
			sb.append(ind).append("\"").append(escapeDoubleQuote(reported)).append("\", [").append(measureName).append("]");
			putAlias("[" + reported + "]", columnName(measure, join));
			first = true;
			}
		
		for (int i = 0; i < functionCalls.size(); i++)
			{
			FunctionCall fc = functionCalls.get(i);
			// Aggregates and other functions become named result columns; their DAX comes from
			// translateFunction.
			String expression = translateFunction(fc, cubeName, cube);
			String alias = StringUtils.qualifiedName(fc.getAlias(), fc.getName());
			
			if (first) sb.append(",\r\n");
			sb.append(ind).append("\"").append(escapeDoubleQuote(alias)).append("\", ").append(expression);
			putAlias("[" + alias + "]", alias);
			first = true;
			}
		
		if (wrap)
			{
			// Closes SUMMARIZECOLUMNS, then passes the HAVING or FALSE() predicate as FILTER's
			// second argument.
			sb.append("\r\n    ),\r\n    ").append(havingFilter).append("\r\n)");
			}
		else
			{
			sb.append("\r\n)");
			}
		// tableContext is false here, so non-measure keys are written as column references.
		// Functions and measures are written by their result names, which the measures list
		// supplies.
		writeOrderBy(sb, qr, cubeName, cube, false, functionCalls, measures);
		sb.append("\r\n");
		}


	/**
	 * Writes a scalar row:  EVALUATE ROW("alias", <expr>, ...) for a SELECT of only
	 * functions.
	 */
	private void writeRow(StringBuilder sb, QueryRequest qr, String cubeName, List<FunctionCall> functionCalls, Hashtable<String, ColumnMetadata> cube, boolean emptyView) throws OlapException
		{
		// An empty view filters every expression with FALSE().
		String filter = emptyView ? "FALSE()" : null;
		if (qr.getWhere() != null && !emptyView)
			{
			filter = translateExpression(qr.getWhere(), cubeName, cube);
			}
		
		sb.append("EVALUATE\r\n");
		sb.append("  ROW(\r\n");
		for (int i = 0; i < functionCalls.size(); i++)
			{
			FunctionCall fc = functionCalls.get(i);
			String expression = translateFunction(fc, cubeName, cube);
			if (filter != null)
				{
				// each expression is evaluated in the filtered table context
				expression = "CALCULATE(" + expression + ", FILTER('" + escapeSingleQuote(cubeName) + "', " + filter + "))";
				}
			
			String alias = StringUtils.qualifiedName(fc.getAlias(), fc.getName());
			sb.append("    \"").append(escapeDoubleQuote(alias)).append("\", ").append(expression);
			putAlias("[" + alias + "]", alias);
			// Every expression but the last gets a trailing comma. ROW gets no ORDER BY.
			if (i < functionCalls.size() - 1) sb.append(",");
			sb.append("\r\n");
			}
		sb.append("  )\r\n");
		}


	/**
	 * Writes a SUMMARIZE aggregation table (used for left joins):
	 *
	 *   EVALUATE
	 *   CALCULATETABLE(                      -- only with WHERE filters
	 *   FILTER(                              -- only with HAVING or in an empty view
	 *   ADDCOLUMNS(                          -- only with functions
	 *       VALUES('Cube'[g])                -- or SUMMARIZE('Cube', <groups>)
	 *       , "alias", CALCULATE(<expr>)
	 *   ),
	 *       HAVING
	 *   ),
	 *       FILTER('Table', <filter>)
	 *   )
	 *   ORDER BY ...
	 */
	private void writeSummarize(StringBuilder sb, QueryRequest qr, String cubeName, List<ColumnReference> columnRefs, List<FunctionCall> functionCalls, Hashtable<String, ColumnMetadata> cube, boolean emptyView, boolean join) throws OlapException
		{
		// GROUP BY columns are the summary keys
		List<ColumnReference> group = new ArrayList<ColumnReference>();
		// Only GROUP BY columns become keys; a selected column that is not grouped is not emitted
		// by this writer.
		for (Expression g : qr.getGroupBy())
			{
			if (g instanceof AttributeRef)
				{
				group.add((ColumnReference)g);
				}
			}

		// An empty view turns into a FALSE() HAVING filter; the WHERE filters below are still
		// collected.
		String havingDax = emptyView ? "FALSE()" : null;
		if (qr.getHaving() != null && !emptyView)
			{
			havingDax = buildFilterExpression(qr.getHaving(), functionCalls, cubeName, cube);
			}
		boolean hasHaving = (havingDax != null);

		boolean hasAggs = functionCalls.size() > 0;
		
		Hashtable<String, String> filters = new Hashtable<String, String>();
		ArrayList<String> filterList = new ArrayList<String>();
		// Each table's WHERE conditions are gathered to become the filter arguments of
		// CALCULATETABLE.
		if (qr.getWhere() != null)
			{
			collectFilter(qr.getWhere(), qr, cubeName, cube, filters, filterList);
			}

		sb.append("EVALUATE\r\n");

		// Wrappers open outermost first: CALCULATETABLE, then FILTER, then ADDCOLUMNS. They close
		// in reverse order further down, so these blocks must stay mirrored.
		if (filterList.size() > 0)
			{
			sb.append("CALCULATETABLE(\r\n");
			}
		if (hasHaving)
			{
			sb.append("FILTER(\r\n");
			}
		if (hasAggs)
			{
			sb.append("ADDCOLUMNS(\r\n");
			}

		// One key uses VALUES of that column. Any other count, zero included, uses SUMMARIZE on
		// the FROM cube, which with no keys gets no key arguments.
		if (group.size() == 1)
			{
			ColumnReference g0 = group.get(0);
			String g = translateColumn(g0, cubeName, cube);
			sb.append("    VALUES(").append(g).append(")");
			putAlias(g, columnName(findMatchingColumn(g0, columnRefs, qr, cubeName), join));
			}
		else
			{
			sb.append("    SUMMARIZE('").append(escapeSingleQuote(cubeName)).append("'");
			for (int i = 0; i < group.size(); i++)
				{
				ColumnReference g = group.get(i);
				String gt = translateColumn(g, cubeName, cube);
				sb.append(", ").append(gt);
				putAlias(gt, columnName(findMatchingColumn(g, columnRefs, qr, cubeName), join));
				}
			sb.append(")");
			}

		for (int i = 0; i < functionCalls.size(); i++)
			{
			FunctionCall fc = functionCalls.get(i);
			String expression = translateFunction(fc, cubeName, cube);
			String alias = StringUtils.qualifiedName(fc.getAlias(), fc.getName());
			// CALCULATE evaluates the aggregate over the rows of its group
			sb.append(",\r\n    \"").append(escapeDoubleQuote(alias)).append("\", CALCULATE(").append(expression).append(")");
			putAlias("[" + alias + "]", alias);
			}

		// Closes ADDCOLUMNS first, then FILTER with the HAVING predicate as its second argument.
		if (hasAggs)
			{
			sb.append("\r\n)");
			}
		if (hasHaving)
			{
			sb.append(",\r\n    ").append(havingDax).append("\r\n)");
			}

		// close the CALCULATETABLE with one FILTER per filtered table
		if (filterList.size() > 0)
			{
			for (String filterName : filterList)
				{
				sb.append(",\r\n    FILTER('").append(escapeSingleQuote(filterName)).append("', ").append(filters.get(filterName)).append(")");
				}
			sb.append("\r\n)");
			}

		// The ORDER BY uses column references (tableContext false) and only the function names as
		// result names.
		writeOrderBy(sb, qr, cubeName, cube, false, functionCalls, null);
		sb.append("\r\n");
		}
	
	
	
	/**
	 * Emits a projection over the joined tables via SELECTCOLUMNS:
	 *
	 *   EVALUATE
	 *   SELECTCOLUMNS(
	 *     NATURALINNERJOIN('Cube', 'Other'),  -- in FILTER(.., <filter>) with WHERE
	 *     "c", 'Cube'[c]
	 *   )
	 */
	private void writeSelectColumns(StringBuilder sb, QueryRequest qr, String cubeName, List<ColumnReference> columnRefs, Hashtable<String, ColumnMetadata> cube, boolean emptyView, boolean distinct) throws OlapException
		{
		String cubeRef = "'" + escapeSingleQuote(cubeName) + "'";

		// Joins nest to the left. Example: A JOIN B LEFT JOIN C gives
		// NATURALLEFTOUTERJOIN(NATURALINNERJOIN('A', 'B'), 'C'). Every join that is not LEFT,
		// cross joins included, becomes an inner join.
		JoinClause jc = qr.getTable().getJoin();
		while (jc != null)
			{
			String kind = (jc.getJoinType() == JoinType.LEFT)
				? "NATURALLEFTOUTERJOIN" : "NATURALINNERJOIN";
			cubeRef = kind + "(" + cubeRef + ", '" + escapeSingleQuote(jc.getTable().getName()) + "')";
			jc = jc.getTable().getJoin();
			}
		// A null WHERE translates to null, so no FILTER is added. The filter applies to the joined
		// table and is translated with the FROM cube's metadata.
		String filter = emptyView ? "FALSE()" : translateExpression(qr.getWhere(), cubeName, cube);
		if (filter != null)
			{
			cubeRef = "FILTER(" + cubeRef + ", " + filter + ")";
			}
		
		sb.append("EVALUATE\r\n");
		if (distinct)
			{
			sb.append("DISTINCT(\r\n");
			}
		sb.append("SELECTCOLUMNS(\r\n");
		sb.append("    ").append(cubeRef);

		for (ColumnReference cr : columnRefs)
			{
			String expression = translateColumn(cr, cubeName, cube);
			String key = StringUtils.qualifiedName(cr.getAlias(), cr.getName());
			sb.append(",\r\n    \"").append(escapeDoubleQuote(key)).append("\", ").append(expression);
			// Reported names are qualified with the table (for example Sales.Amount) unless the
			// column has an alias.
			putAlias("[" + key + "]", columnName(cr, true));
			}

		sb.append("\r\n)");
		if (distinct)
			{
			sb.append("\r\n)");
			}
		// SELECTCOLUMNS outputs are referenced by name in the ORDER BY; no function or measure
		// list applies.
		writeOrderBy(sb, qr, cubeName, cube, true, null, null);
		sb.append("\r\n");
		}


	/**
	 * Emits a cross join as GENERATE over one SELECTCOLUMNS per source table:
	 *
	 *   EVALUATE
	 *   GENERATE(
	 *     SELECTCOLUMNS('a', ...),          -- or FILTER('a', <filter>)
	 *     SELECTCOLUMNS('b', ...))
	 */
	private void writeGenerate(StringBuilder sb, QueryRequest qr, String cubeName, List<ColumnReference> columnRefs, Hashtable<String, ColumnMetadata> cube, boolean emptyView, boolean distinct) throws OlapException
		{
		// group the projected columns by their source table, in order of appearance
		Hashtable<String, List<ColumnReference>> groups = new Hashtable<String, List<ColumnReference>>();
		List<String> order = new ArrayList<String>();
		// Unqualified columns fall under the FROM cube. Tables keep the order in which their first
		// column appears in the SELECT.
		for (ColumnReference cr : columnRefs)
			{
			String table = resolveTable(cr, qr, cubeName);
			if (!groups.containsKey(table))
				{
				groups.put(table, new ArrayList<ColumnReference>());
				order.add(table);
				}
			groups.get(table).add(cr);
			}

		// a single source table falls back to the flat projection
		if (order.size() < 2)
			{
			// If all columns come from one table, GENERATE is not needed; the flat projection is
			// used without functions and never as the bare table.
			writeFilterTable(sb, qr, cubeName, columnRefs, new ArrayList<FunctionCall>(), cube, emptyView, false, distinct);
			return;
			}

		sb.append("EVALUATE\r\n");
		if (distinct)
			{
			sb.append("DISTINCT(\r\n");
			}
		// each table's rows filtered by its own WHERE conditions; an empty view has none
		Hashtable<String, String> filters = new Hashtable<String, String>();
		// With an empty view, only the first table is filtered to FALSE(), which is enough:
		// GENERATE over an empty first table yields no rows.
		if (emptyView)
			{
			filters.put(order.get(0), "FALSE()");
			}
		else if (qr.getWhere() != null)
			{
			// The table order from collectFilter is dropped; the SELECTCOLUMNS order follows the
			// projected tables, and filters on tables with no projected column are not emitted.
			collectFilter(qr.getWhere(), qr, cubeName, cube, filters, new ArrayList<String>());
			}
		sb.append("GENERATE(\r\n");
		for (int t = 0; t < order.size(); t++)
			{
			String table = order.get(t);
			List<ColumnReference> group = groups.get(table);
			if (t > 0) sb.append(",\r\n");
			// Columns are written as 'table'[name] directly, not through translateColumn, so level
			// unique names and measure forms do not apply here.
			sb.append("    SELECTCOLUMNS(").append(filters.containsKey(table) ? "FILTER('" + escapeSingleQuote(table) + "', " + filters.get(table) + ")" : "'" + escapeSingleQuote(table) + "'");
			for (int i = 0; i < group.size(); i++)
				{
				ColumnReference cr = group.get(i);
				String key = StringUtils.qualifiedName(cr.getAlias(), cr.getName());
				sb.append(", \"").append(escapeDoubleQuote(key)).append("\", '").append(escapeSingleQuote(table)).append("'[").append(cr.getName()).append("]");
				// Reported under the table-qualified name, as in writeSelectColumns.
				putAlias("[" + key + "]", columnName(cr, true));
				}
			sb.append(")");
			}
		sb.append("\r\n)");
		if (distinct)
			{
			sb.append("\r\n)");
			}
		writeOrderBy(sb, qr, cubeName, cube, true, null, null);
		sb.append("\r\n");
		}
	
	
	/**
	 * True if a joined table is the virtual 'Measures' table.
	 */
	private boolean hasMeasureJoin(QueryRequest qr)
		{
		// The first joined 'Measures' table ends the walk; the FROM table itself is not checked.
		for (JoinClause jc = qr.getTable().getJoin(); jc != null; jc = jc.getTable().getJoin())
			{
			if (StringUtils.equalsIgnoreCase(jc.getTable().getName(), "Measures"))
				{
				return true;
				}
			}
		return false;
		}


	/**
	 * True if any join is a left [outer] join.
	 */
	private boolean hasLeftJoin(QueryRequest qr)
		{
		// The first LEFT join found is enough for the SUMMARIZE route in buildDax.
		for (JoinClause jc = qr.getTable().getJoin(); jc != null; jc = jc.getTable().getJoin())
			{
			if (jc.getJoinType() == JoinType.LEFT)
				{
				return true;
				}
			}
		return false;
		}


	/**
	 * True if every join is a cross join.
	 */
	private boolean onlyCrossJoins(QueryRequest qr)
		{
		// With no joins this returns true; buildDax calls it only when a join exists.
		JoinClause jc = qr.getTable().getJoin();
		while (jc != null)
			{
			if (jc.getJoinType() != JoinType.CROSS)
				{
				return false;
				}
			jc = jc.getTable().getJoin();
			}
		return true;
		}


	/**
	 * The source table a qualified column reference names, or the given default cube if
	 * the reference is bare or its table cannot be found.
	 */
	private String resolveTable(ColumnReference cr, QueryRequest qr, String defaultCube)
		{
		// Only a column that has a table and a non-blank cube name is looked up through
		// qr.getTable. A null result or an exception falls back to the default, which may itself
		// be null.
		if (cr.getTable() != null && !StringUtils.isBlank(cr.getCubeName()))
			{
			try
				{
				Formatter table = qr.getTable(cr.getCubeName());
				return table == null ? defaultCube : table.getName();
				}
			catch (Exception e)
				{
				return defaultCube;
				}
			}
		return defaultCube;
		}


	/**
	 * Resolves the table an aggregate argument is evaluated over:  the table of the
	 * first table-qualified column found in the expression, else the given cube.
	 */
	private String resolveAggregateTable(Expression expression, String cubeName)
		{
		// A top-level plain column is resolved with the given cube as its default.
		if (expression instanceof ColumnReference && !(expression instanceof FunctionCall))
			{
			return resolveTable((ColumnReference)expression, (QueryRequest)statement, cubeName);
			}
		if (expression instanceof FunctionCall)
			{
			FunctionCall fc = (FunctionCall)expression;
			for (int i = 0; i < fc.getArguments().size(); i++)
				{
				// Passing null as the default makes an unqualified nested column return null, so
				// only a table-qualified column ends the search. Example: SUM(Sales.Price * 2)
				// finds "Sales" in the first argument of the '*' call.
				String nested = resolveAggregateTable(fc.getArguments().get(i), null);
				if (nested != null)
					{
					return nested;
					}
				}
			}
		// Comparisons and other expression kinds are not searched, so they fall back to the given
		// cube.
		return cubeName;
		}


	private boolean isCdataReference(ColumnReference cr, Hashtable<String, ColumnMetadata> cube)
		{
		// Looks the column up by its plain name in the merged name table; unknown columns are not
		// cdata references.
		ColumnMetadata cm = cube.get(cr.getName());
		if (cm != null && "CDATA_REFERENCE".equals(cm.getProperty("other:leveluniquename")))
			{
			return true;
			}
		return false;
		}
	
	
	/**
	 * True if a column is a measure.
	 */
	private static boolean isMeasure(ColumnMetadata cm)
		{
		// A column without metadata never counts as a measure; either of the two properties is
		// enough.
		if (cm == null) return false;
		return StringUtils.equalsIgnoreCase("true", cm.getProperty("other:ismeasure"))
			|| StringUtils.equalsIgnoreCase("Measure", cm.getProperty("other:olaptype"));
		}
	
	
	private static boolean isCaseColumn(ColumnReference cr)
		{
		// True for any call named CASE, with or without an aggregate inside.
		return (cr instanceof FunctionCall) && StringUtils.equalsIgnoreCase("CASE", cr.getName());
		}
	
	
	/**
	 * True if the function name is a distinct count.
	 */
	private static boolean isDistinctFunction(String name)
		{
		// Both names are handled by the DISTINCTCOUNT branch of translateFunction.
		return StringUtils.equalsIgnoreCase(name, "COUNT_DISTINCT")
			|| StringUtils.equalsIgnoreCase(name, "DISTINCT");
		}
	
	
	private static boolean isAggregateFunction(String name)
		{
		// Adds the two distinct-count names to MdxBuilder's aggregate names.
		return MdxBuilder.isAggregateName(name) || isDistinctFunction(name);
		}


	/**
	 * True if the expression contains an aggregate call.
	 */
	private static boolean containsAggregate(Expression arg)
		{
		// Null subtrees are treated as having no aggregate.
		if (arg == null) return false;
		if (arg instanceof FunctionCall)
			{
			FunctionCall fc = (FunctionCall)arg;
			// The call's own name is checked before its arguments, so SUM(x) is found at the top
			// without recursing.
			if (isAggregateFunction(fc.getName())) return true;
			for (Expression e : fc.getArguments())
				{
				if (containsAggregate(e)) return true;
				}
			}
		else if (arg instanceof CallExpression)
			{
			CallExpression c = (CallExpression)arg;
			return containsAggregate(c.getLeft()) || containsAggregate(c.getRight());
			}
		else if (arg instanceof BinaryExpression)
			{
			BinaryExpression b = (BinaryExpression)arg;
			return containsAggregate(b.getLeft()) || containsAggregate(b.getRight());
			}
		else if (arg instanceof UnaryExpression)
			{
			return containsAggregate(((UnaryExpression)arg).getOperand());
			}
		else if (arg instanceof InExpression)
			{
			// Only the tested value of an IN is searched, not its list.
			return containsAggregate(((InExpression)arg).getLeft());
			}
		else if (arg instanceof ArrayExpression)
			{
			for (Expression e : ((ArrayExpression)arg).getValues())
				{
				if (containsAggregate(e)) return true;
				}
			}
		return false;
		}
	
	
	/**
	 * True if the expression contains an aggregate (other than CASE) or a column that is a
	 * measure or belongs to the virtual 'Measures' table.
	 */
	private boolean containsMeasure(Expression arg) throws OlapException
		{
		if (arg == null) return false;
		if (arg instanceof FunctionCall)
			{
			FunctionCall fc = (FunctionCall)arg;
			// Any aggregate call other than CASE counts at once; a CASE or other function is
			// searched through its arguments.
			if (!isCaseColumn(fc) && isAggregateFunction(fc.getName()))
				{
				return true;
				}
			for (Expression e : fc.getArguments())
				{
				if (containsMeasure(e)) return true;
				}
			}
		else if (arg instanceof ColumnReference)
			{
			ColumnReference cr = (ColumnReference)arg;
			// A column counts if its metadata marks it as a measure or if it resolves to
			// 'Measures'; an unqualified column resolves to the FROM table.
			if (isMeasure(findMetadata(cr))) return true;
			return StringUtils.equalsIgnoreCase(resolveTable(cr, (QueryRequest)statement, ((QueryRequest)statement).getTable().getName()), "Measures");
			}
		else if (arg instanceof CallExpression)
			{
			CallExpression c = (CallExpression)arg;
			return containsMeasure(c.getLeft()) || containsMeasure(c.getRight());
			}
		else if (arg instanceof BinaryExpression)
			{
			BinaryExpression b = (BinaryExpression)arg;
			return containsMeasure(b.getLeft()) || containsMeasure(b.getRight());
			}
		else if (arg instanceof UnaryExpression)
			{
			return containsMeasure(((UnaryExpression)arg).getOperand());
			}
		else if (arg instanceof InExpression)
			{
			return containsMeasure(((InExpression)arg).getLeft());
			}
		else if (arg instanceof ArrayExpression)
			{
			for (Expression e : ((ArrayExpression)arg).getValues())
				{
				if (containsMeasure(e)) return true;
				}
			}
		return false;
		}


	/**
	 * Metadata of a column:  in its qualifying table, or for a bare column the first
	 * loaded cube that has it.
	 */
	private ColumnMetadata findMetadata(ColumnReference cr) throws OlapException
		{
		QueryRequest qr = (QueryRequest)statement;
		// A qualified column is searched only in its own table's metadata; a table missing from
		// metadataByCube gives null.
		if (cr.getTable() != null && !StringUtils.isBlank(cr.getCubeName()))
			{
			Formatter table = qr.getTable(cr.getCubeName());
			if (table == null)
				{
				return null;
				}
			DimensionIndex cubeMetadata = metadataByCube.get(StringUtils.normalize(table.getKey()));
			return cubeMetadata == null ? null : cubeMetadata.findColumn(cr.getName());
			}
		// An unqualified column is searched in every loaded cube. Hashtable enumeration order is
		// not defined, so when two cubes share a column name, which match is returned is not
		// fixed.
		Enumeration<String> keys = metadataByCube.keys();
		while (keys.hasMoreElements())
			{
			ColumnMetadata cm = metadataByCube.get(keys.nextElement()).findColumn(cr.getName());
			if (cm != null)
				{
				return cm;
				}
			}
		return null;
		}


	/**
	 * Rejects an aggregate over an already aggregated measure, and COUNT(*) like
	 * aggregates on a folder of measures.
	 */
	private void checkAggregateNesting(Expression arg, String aggregate, boolean folderCube) throws OlapException
		{
		// Only function calls start or carry an aggregate; the name of the innermost enclosing
		// aggregate is passed down to every column beneath it.
		if (arg instanceof FunctionCall)
			{
			FunctionCall fc = (FunctionCall)arg;
			ObjectList args = fc.getArguments();
			String name = fc.getName();
			if (MdxBuilder.isAggregateName(name))
				{
				aggregate = name;
				Expression first = args.size() == 0 ? null : (Expression)args.get(0);
				// A row count has no argument, a constant or '*'. Example: COUNT(*) FROM a folder
				// cube throws.
				boolean rowCount = first == null || first instanceof Element
					|| (first instanceof AttributeRef && StringUtils.equalsIgnoreCase(((ColumnReference)first).getName(), "*"));
				if (rowCount && folderCube)
					{
					throw ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x00060001, "Cannot perform " + name + " on a virtual folder table."));
					}
				}
			// The recursion goes through non-aggregate functions too, so SUM(ABS(m)) is still
			// checked against m.
			for (Expression e : (ObjectList<Expression>)args)
				{
				checkAggregateNesting(e, aggregate, folderCube);
				}
			}
		else if (arg instanceof AttributeRef && aggregate != null)
			{
			ColumnReference cr = (ColumnReference)arg;
			if (StringUtils.equalsIgnoreCase(cr.getName(), "*"))
				{
				return;
				}
			ColumnMetadata cm = findMetadata(cr);
			String table = resolveTable(cr, (QueryRequest)statement, ((QueryRequest)statement).getTable().getName());
			// Example: SUM(Total) where Total is marked as a measure throws. A column with no
			// metadata throws only if it resolves to 'Measures'.
			if (isMeasure(cm) || (cm == null && StringUtils.equalsIgnoreCase(table, "Measures")))
				{
				throw ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x00060001, "Cannot apply " + aggregate + " to '[" + cr.getName() + "]' because it is already an aggregated measure."));
				}
			}
		else if (arg instanceof CallExpression)
			{
			CallExpression c = (CallExpression)arg;
			checkAggregateNesting(c.getLeft(), aggregate, folderCube);
			checkAggregateNesting(c.getRight(), aggregate, folderCube);
			}
		else if (arg instanceof BinaryExpression)
			{
			BinaryExpression b = (BinaryExpression)arg;
			checkAggregateNesting(b.getLeft(), aggregate, folderCube);
			checkAggregateNesting(b.getRight(), aggregate, folderCube);
			}
		else if (arg instanceof UnaryExpression)
			{
			checkAggregateNesting(((UnaryExpression)arg).getOperand(), aggregate, folderCube);
			}
		else if (arg instanceof ArrayExpression)
			{
			for (Expression e : ((ArrayExpression)arg).getValues())
				{
				checkAggregateNesting(e, aggregate, folderCube);
				}
			}
		}


	/**
	 * Splits a WHERE predicate at its ANDs and collects one combined filter per table:
	 * table name -> "cond1 && cond2", plus the table names in order of appearance.
	 */
	private void collectFilter(Expression where, QueryRequest qr, String cubeName, Hashtable<String, ColumnMetadata> cube, Hashtable<String, String> filters, ArrayList<String> filterList) throws OlapException
		{
		// Example: a.x = 1 AND b.y = 2 AND a.z > 3 gives filters {a: "<x> = 1 && <z> > 3", b: "<y>
		// = 2"} and filterList [a, b].
		Hashtable<String, ArrayList<String>> parts = new Hashtable<String, ArrayList<String>>();
		ArrayList<String> tables = new ArrayList<String>();
		groupFilterByTable(where, qr, cubeName, cube, parts, tables);
		for (int i = 0; i < tables.size(); i++)
			{
			String table = tables.get(i);
			ArrayList<String> conditions = parts.get(table);
			StringBuilder sb = new StringBuilder();
			// Conditions keep the order in which they appear in the WHERE tree.
			for (int j = 0; j < conditions.size(); j++)
				{
				if (j > 0)
					{
					sb.append(" && ");
					}
				sb.append(conditions.get(j));
				}
			filters.put(table, sb.toString());
			filterList.add(table);
			}
		}


	private void groupFilterByTable(Expression arg, QueryRequest qr, String cubeName, Hashtable<String, ColumnMetadata> cube, Hashtable<String, ArrayList<String>> parts, ArrayList<String> tables) throws OlapException
		{
		if (arg instanceof BinaryExpression)
			{
			BinaryExpression b = (BinaryExpression)arg;
			// Only AND is split; an OR subtree stays whole and is assigned to one table.
			if (b.getOperator() == LogicalOperator.And)
				{
				groupFilterByTable(b.getLeft(), qr, cubeName, cube, parts, tables);
				groupFilterByTable(b.getRight(), qr, cubeName, cube, parts, tables);
				return;
				}
			}
		// An untranslatable conjunct is dropped (translateExpression has already recorded it in
		// unsupported), so the other conjuncts still filter.
		String condition = translateExpression(arg, cubeName, cube);
		if (condition == null)
			{
			return;
			}
		// The table comes from the leftmost compared column, so an OR across two tables is filed
		// under the first one's table.
		String table = resolveFilterTable(arg, qr, cubeName);
		if (!parts.containsKey(table))
			{
			parts.put(table, new ArrayList<String>());
			tables.add(table);
			}
		parts.get(table).add(condition);
		}


	/**
	 * The table a predicate filters:  the table of the compared column (of the left
	 * operand for AND / OR), else the given cube.
	 */
	private String resolveFilterTable(Expression arg, QueryRequest qr, String cubeName)
		{
		if (arg instanceof CallExpression)
			{
			CallExpression c = (CallExpression)arg;
			// Only a left operand that is a column reference decides the table; literals and other
			// left operands fall back to the given cube.
			if (c.getLeft() instanceof ColumnReference)
				{
				return resolveTable((ColumnReference)c.getLeft(), qr, cubeName);
				}
			}
		else if (arg instanceof BinaryExpression)
			{
			// For AND or OR, only the left side decides.
			return resolveFilterTable(((BinaryExpression)arg).getLeft(), qr, cubeName);
			}
		else if (arg instanceof UnaryExpression)
			{
			return resolveFilterTable(((UnaryExpression)arg).getOperand(), qr, cubeName);
			}
		return cubeName;
		}


	/**
	 * Translates a HAVING predicate; a function that is also selected is referenced by
	 * its result column name. Untranslatable parts are added to {@link #unsupported} and
	 * yield null.
	 */
	private String buildFilterExpression(Expression arg, List<FunctionCall> functionCalls, String cubeName, Hashtable<String, ColumnMetadata> cube) throws OlapException
		{
		if (arg instanceof CallExpression)
			{
			CallExpression c = (CallExpression)arg;
			String left;
			// A HAVING aggregate that is also selected is read from its result column rather than
			// recomputed. Example: HAVING SUM(Sales) > 100 with SUM(Sales) selected gives [<its
			// result name>] > 100.
			if (c.getLeft() instanceof FunctionCall)
				{
				String alias = findAliasedColumn((FunctionCall)c.getLeft(), functionCalls);
				left = alias != null ? "[" + alias + "]" : translateFunction((FunctionCall)c.getLeft(), cubeName, cube);
				}
			else
				{
				left = translateOperand(c.getLeft(), cubeName, cube);
				}
			// IN, LIKE, IS and the other operators without a symbol make the comparison
			// unsupported.
			String symbol = operatorSymbol(c.getOperator());
			if (symbol == null)
				{
				unsupported.add(arg);
				return null;
				}
			// The right side is rendered without a column type, so text constants are always
			// quoted.
			return left + " " + symbol + " " + toDaxLiteral(c.getRight());
			}
		if (arg instanceof BinaryExpression)
			{
			BinaryExpression b = (BinaryExpression)arg;
			String left = buildFilterExpression(b.getLeft(), functionCalls, cubeName, cube);
			String right = buildFilterExpression(b.getRight(), functionCalls, cubeName, cube);
			// Under AND, an untranslated side is dropped and the other side alone is kept.
			// Example: (A AND X) with X untranslatable gives just A.
			if (left == null && right == null) return null;
			// OR with one side untranslated would lose the rows of that side
			if (b.getOperator() == LogicalOperator.Or && (left == null || right == null)) { unsupported.add(arg); return null; }
			if (left == null) return right;
			if (right == null) return left;
			return "(" + left + (b.getOperator() == LogicalOperator.Or ? " || " : " && ") + right + ")";
			}
		unsupported.add(arg);
		return null;
		}


	/**
	 * Result column name of the selected function with the same name, or null.
	 */
	private String findAliasedColumn(FunctionCall fc, List<FunctionCall> functionCalls)
		{
		// Matches by function name only, so the first selected function with that name is used
		// whatever its arguments.
		String name = fc.getName();
		for (int i = 0; i < functionCalls.size(); i++)
			{
			FunctionCall candidate = functionCalls.get(i);
			if (StringUtils.equalsIgnoreCase(name, candidate.getName()))
				{
				return StringUtils.qualifiedName(candidate.getAlias(), candidate.getName());
				}
			}
		return null;
		}
	
	
	/**
	 * Appends the ORDER BY clause if present. Functions and selected measures are
	 * referenced by their result column names; other columns by their result name in
	 * table context, else by their column reference.
	 */
	private void writeOrderBy(StringBuilder sb, QueryRequest qr, String cubeName, Hashtable<String, ColumnMetadata> cube, boolean tableContext, List<FunctionCall> functionCalls, List<ColumnReference> measures) throws OlapException
		{
		ObjectList orderExprs = qr.getOrderBy();
		// No ORDER BY means nothing is appended.
		if (orderExprs.size() > 0)
			{
			// Holds the normalized result names of selected functions and measures, so that an
			// ORDER BY key naming one of them is written as that result column.
			HashSet<String> measureAliases = new HashSet<String>();
			if (functionCalls != null)
				{
				for (int mi = 0; mi < functionCalls.size(); mi++)
					{
					FunctionCall fc = functionCalls.get(mi);
					measureAliases.add(StringUtils.normalize(StringUtils.qualifiedName(fc.getAlias(), fc.getName())));
					}
				}
			if (measures != null)
				{
				for (int mi = 0; mi < measures.size(); mi++)
					{
					ColumnReference mr = measures.get(mi);
					measureAliases.add(StringUtils.normalize(StringUtils.qualifiedName(mr.getAlias(), mr.getName())));
					}
				}
			sb.append("\r\nORDER BY\r\n");
			for (int i = 0; i < orderExprs.size(); i++)
				{
				ResultColumn oi = (ResultColumn)orderExprs.get(i);
				if (i > 0)
					{
					sb.append(",\r\n");
					}
				sb.append("  ");

				Expression expression = oi.getExpression();
				// An ORDER BY function is written as the matching selected result column, or else
				// its own qualifiedName, in brackets.
				if (expression instanceof FunctionCall)
					{
					FunctionCall fc = (FunctionCall)expression;
					String reference = null;
					if (functionCalls != null)
						{
						reference = findAliasedColumn(fc, functionCalls);
						}
					if (reference == null)
						{
						reference = StringUtils.qualifiedName(fc.getAlias(), fc.getName());
						}
					sb.append("[").append(reference).append("]");
					}
				else if (expression instanceof ColumnReference)
					{
					ColumnReference cr = (ColumnReference)expression;
					String name = cr.getName();
					// A plain key that names a function or measure result column (for example an
					// alias) is written bare in brackets.
					if (measureAliases.contains(StringUtils.normalize(name)))
						{
						sb.append("[").append(name).append("]");
						}
					else if (tableContext)
						{
						String qualified = StringUtils.qualifiedName(cr.getAlias(), name);
						sb.append("[").append(qualified).append("]");
						}
					else if (StringUtils.equalsIgnoreCase(resolveTable(cr, qr, cubeName), "Measures"))
						{
						sb.append("[").append(name).append("]");
						}
					else
						{
						// In SUMMARIZECOLUMNS and SUMMARIZE the key is written as a source column
						// (for example a level unique name or 'Cube'[col]).
						sb.append(translateColumn(cr, cubeName, cube));
						}
					}
				else
					{
					// Keys of other kinds are written with their toString form.
					sb.append(expression.toString());
					}
				sb.append(oi.getMapping() == SortOrder.Desc ? " DESC" : " ASC");
				}
			}
		}


	// ====================================================================================
	// Expression translation
	// ====================================================================================
	
	
	/** Translate a boolean expression (WHERE and predicate subtrees). */
	private String translateExpression(Expression arg, String cubeName, Hashtable<String, ColumnMetadata> cube) throws OlapException
		{
		// Reads columns directly; no SELECTEDVALUE wrapping.
		return translateExpressionOrFilter(arg, cubeName, cube, false);
		}
	
	
	/**
	 * Translate a boolean expression; with {@code filter} set, columns are read as
	 * SELECTEDVALUE(...). Untranslatable parts are added to {@link #unsupported} and
	 * yield null.
	 */
	private String translateExpressionOrFilter(Expression arg, String cubeName, Hashtable<String, ColumnMetadata> cube, boolean filter) throws OlapException
		{
		// A null subtree (such as a missing WHERE) yields null without touching unsupported.
		if (arg == null)
			{
			return null;
			}
		if (arg instanceof BinaryExpression)
			{
			BinaryExpression b = (BinaryExpression)arg;
			// AND and OR are translated as in buildFilterExpression. Example: a = 1 AND
			// <untranslatable> gives just the a comparison, while the same with OR puts the whole
			// OR into unsupported and yields null.
			String left = translateExpressionOrFilter(b.getLeft(), cubeName, cube, filter);
			String right = translateExpressionOrFilter(b.getRight(), cubeName, cube, filter);
			if (left == null && right == null) return null;
			// OR with one side untranslated would lose the rows of that side
			if (b.getOperator() == LogicalOperator.Or && (left == null || right == null)) { unsupported.add(arg); return null; }
			if (left == null) return right;
			if (right == null) return left;
			return "(" + left + (b.getOperator() == LogicalOperator.Or ? " || " : " && ") + right + ")";
			}
		if (arg instanceof UnaryExpression)
			{
			UnaryExpression u = (UnaryExpression)arg;
			Expression operand = u.getOperand();
			// unsupported is counted before and after, because an AND inside may drop a part and
			// still return text; NOT over that text would then keep rows it should drop.
			int before = unsupported.size();
			String inner = translateExpressionOrFilter(operand, cubeName, cube, filter);
			// NOT of a partly translated predicate would lose rows
			if (unsupported.size() > before) { unsupported.add(arg); return null; }
			if (inner == null) return null;
			// NOT(LIKE) keeps rows with a blank column excluded
			if (operand instanceof CallExpression
					&& ((CallExpression)operand).getOperator() == ComparisonOperator.LIKE)
				{
				// Example: NOT (name LIKE 'a%') gives (<name> <> BLANK() && NOT(LEFT(<name>, ...)
				// = "a")), so blank values stay excluded, as SQL does with NULL.
				String col = translateOperandOrValue(((CallExpression)operand).getLeft(), cubeName, cube, filter);
				return "(" + col + " <> BLANK() && NOT(" + inner + "))";
				}
			return "NOT(" + inner + ")";
			}
		
		if (arg instanceof InExpression)
			{
			InExpression inArg = (InExpression)arg;
			BlockMarker block = inArg.getSubquery();
			// Only the subquery form of an InExpression is handled here; a value list arrives as a
			// CallExpression with IN.
			if (block instanceof QueryRequest)
				{
				// [NOT] IN (SELECT col FROM table [WHERE ...])  ->  x IN SELECTCOLUMNS(...)
				QueryRequest sub = (QueryRequest)block;
				// A subquery with no columns has nothing to compare against.
				if (sub.getColumns().isEmpty())
					{
					unsupported.add(arg);
					return null;
					}
				String subCube = sub.getTable().getName();
				String left = translateOperandOrValue(inArg.getLeft(), cubeName, cube, filter);
				String subFilter = null;
				if (sub.getWhere() != null)
					{
					// The subquery's WHERE is translated against its own table with empty
					// metadata, so its column types are unknown and its columns are written as
					// 'SubTable'[col].
					subFilter = translateExpression(sub.getWhere(), subCube, new Hashtable<String, ColumnMetadata>());
					}
				String table;
				if (subFilter != null)
					{
					table = "FILTER('" + escapeSingleQuote(subCube) + "', " + subFilter + ")";
					}
				else
					{
					table = "'" + escapeSingleQuote(subCube) + "'";
					}
				// Only the first selected column of the subquery is used. Example: x IN (SELECT
				// Code FROM Ref) gives <x> IN SELECTCOLUMNS('Ref', "Code", 'Ref'[Code]).
				String column = sub.getColumns().get(0).getName();
				String reference = "'" + escapeSingleQuote(subCube) + "'[" + column + "]";
				boolean negated = inArg.getOperator() == ComparisonOperator.NOT_IN;
				String in = left + " IN SELECTCOLUMNS(" + table + ", \"" + escapeDoubleQuote(column) + "\", " + reference + ")";
				return negated ? "NOT(" + in + ")" : in;
				}
			// Any other kind of InExpression is not supported.
			unsupported.add(arg);
			return null;
			}
		
		if (arg instanceof CallExpression)
			{
			CallExpression comparison = (CallExpression)arg;
			// FALSE needs no operands.
			if (comparison.getOperator() == ComparisonOperator.FALSE)
				{
				return "FALSE()";
				}
			
			// The left side is translated first; the column's SQL type then comes from the
			// metadata by name, and is -1 when unknown.
			String columnExpr = translateOperandOrValue(comparison.getLeft(), cubeName, cube, filter);
			
			// the compared column's SQL type decides how literals are written
			int exprType = columnType(comparison.getLeft(), cube);

			if (comparison.getOperator() != ComparisonOperator.IN && comparison.getOperator() != ComparisonOperator.NOT_IN)
				{
				if (comparison.getOperator() == ComparisonOperator.IS)
					{
					// SQL NULL tests map to comparisons with BLANK().
					return columnExpr + " = BLANK()";
					}
				if (comparison.getOperator() == ComparisonOperator.IS_NOT)
					{
					return columnExpr + " <> BLANK()";
					}
				
				if (comparison.getOperator() == ComparisonOperator.LIKE)
					{
					// Character classes have no DAX form, so the comparison is reported
					// unsupported instead of throwing.
					if (!isSupportedLike(comparison))
						{
						unsupported.add(arg);
						return null;
						}
					// LikePattern sorts the pattern into kinds. Each simple kind maps to a plain
					// DAX test on the literal text that LikePattern.literalOf extracts: equality,
					// not blank, a LEFT or RIGHT prefix compare, or CONTAINSSTRING.
					char[] escapeChars = StringUtils.toChars(comparison.getEscape());
					String pattern = ((Element)comparison.getRight()).getValue().asString("");

					LikePattern.Kind kind = LikePattern.classify(pattern, escapeChars);
					String literalDax = "\"" + escapeDoubleQuote(LikePattern.literalOf(pattern, escapeChars)) + "\"";
					if (kind == LikePattern.Kind.Literal)
						{
						return columnExpr + " = " + literalDax;
						}
					if (kind == LikePattern.Kind.Anything)
						{
						return "NOT(ISBLANK(" + columnExpr + "))";
						}
					if (kind == LikePattern.Kind.StartsWith)
						{
						return "LEFT(" + columnExpr + ", LEN(" + literalDax + ")) = " + literalDax;
						}
					if (kind == LikePattern.Kind.EndsWith)
						{
						return "RIGHT(" + columnExpr + ", LEN(" + literalDax + ")) = " + literalDax;
						}
					if (kind == LikePattern.Kind.Contains)
						{
						// CONTAINSSTRING treats '*' and '?' as wildcards, so the literal text is
						// escaped with '~' first.
						String containsDax = "\"" + escapeDoubleQuote(escapeLikeText(LikePattern.literalOf(pattern, escapeChars))) + "\"";
						return "CONTAINSSTRING(" + columnExpr + ", " + containsDax + ")";
						}

					// interior wildcards
					String allLikeDax = translateLike(columnExpr, pattern, escapeChars);
					// Patterns with wildcards inside the text go through translateLike.
					if (allLikeDax != null)
						{
						return allLikeDax;
						}
					
					throw ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x00060001, "LIKE character classes are not supported in DAX mode."));
					}
				
				// The column type decides quoting. Example: an INTEGER column compared with the
				// text '5' gives <col> = 5 rather than "5".
				String daxRight = literal(comparison.getRight(), exprType);
				String symbol = operatorSymbol(comparison.getOperator());
				if (symbol == null)
					{
					unsupported.add(arg);
					return null;
					}
				return columnExpr + " " + symbol + " " + daxRight;
				}

			// An IN subquery in comparison form is not translatable.
			if (comparison.getRight() instanceof SubqueryExpression)
				{
				unsupported.add(arg);
				return null;
				}
			StringBuilder set = new StringBuilder();
			if (comparison.getOperator() == ComparisonOperator.NOT_IN)
				{
				set.append("NOT(");
				}
			// Example: x IN (1, 2) gives <x> IN {1, 2}; NOT IN wraps the whole set test in
			// NOT(...). Each value is rendered with the column's type.
			set.append(columnExpr).append(" IN {");
			if (comparison.getRight() instanceof ArrayExpression)
				{
				Expression[] values = ((ArrayExpression)comparison.getRight()).getValues();
				for (int i = 0; i < values.length; i++)
					{
					if (i > 0) set.append(", ");
					set.append(literal(values[i], exprType));
					}
				}
			else
				{
				set.append(literal(comparison.getRight(), exprType));
				}
			set.append("}");
			if (comparison.getOperator() == ComparisonOperator.NOT_IN)
				{
				set.append(")");
				}
			return set.toString();
			}
		
		// Expression kinds with no branch above are recorded and yield null.
		unsupported.add(arg);
		return null;
		}
	
	
	private String translateOperandOrValue(Expression arg, String cubeName, Hashtable<String, ColumnMetadata> cube, boolean filter) throws OlapException
		{
		// In filter mode, non-measure columns are read through SELECTEDVALUE by
		// translateMeasureExpression.
		return filter ? translateMeasureExpression(arg, cubeName, cube, true) : translateOperand(arg, cubeName, cube);
		}
	
	
	/** Translate a value position (left of a comparison, function argument). */
	private String translateOperand(Expression arg, String cubeName, Hashtable<String, ColumnMetadata> cube) throws OlapException
		{
		// Functions go through translateMeasure, so arithmetic and CASE inside a comparison also
		// translate.
		if (arg instanceof FunctionCall)
			{
			return translateMeasure(arg, cubeName, cube);
			}
		if (arg instanceof ColumnReference)
			{
			return translateColumn((ColumnReference)arg, cubeName, cube);
			}
		// A null operand renders as BLANK().
		if (arg instanceof Element || arg == null)
			{
			return toDaxLiteral(arg);
			}
		return arg.toString();
		}
	
	
	/**
	 * Reference a column:  measures bare ([ColumnName]), levels by their level unique name,
	 * other columns in table context ('CubeName'[ColumnName]).
	 */
	private String translateColumn(ColumnReference cr, String cubeName, Hashtable<String, ColumnMetadata> cube) throws OlapException
		{
		String columnName = cr.getName();
		// A qualified column is resolved through its own table. It is written bare if it is a
		// measure or belongs to 'Measures', otherwise as 'Table'[col] with the quote doubled.
		if (cr.getTable() != null && !StringUtils.isBlank(cr.getCubeName()))
			{
			String tableName = resolveTable(cr, (QueryRequest)statement, cubeName);
			// a qualified column on the virtual 'Measures' table is a measure
			if (StringUtils.equalsIgnoreCase(tableName, "Measures"))
				{
				return "[" + columnName + "]";
				}
			if (isMeasure(findMetadata(cr)))
				{
				return "[" + columnName + "]";
				}
			return "'" + escapeSingleQuote(tableName) + "'[" + columnName + "]";
			}
		// An unqualified column with metadata is written bare if it is a measure, or as its level
		// unique name when it has one.
		if (cube.containsKey(columnName))
			{
			ColumnMetadata cm = cube.get(columnName);
			if (isMeasure(cm))
				{
				return "[" + columnName + "]";
				}
			String levelUniqueName = cm.getProperty("other:leveluniquename");
			if (!StringUtils.isBlank(levelUniqueName))
				{
				return levelUniqueName;
				}
			}
		// Otherwise it falls back to the FROM cube. Example: an unknown column Region on cube
		// Sales gives 'Sales'[Region].
		String bareTable = resolveTable(cr, (QueryRequest)statement, cubeName);
		if (StringUtils.equalsIgnoreCase(bareTable, "Measures"))
			{
			return "[" + columnName + "]";
			}
		return "'" + escapeSingleQuote(bareTable) + "'[" + columnName + "]";
		}
	
	
	/**
	 * Translate a function call:  COUNT, COUNT(DISTINCT), SUM, AVG, MIN, MAX and CASE
	 * map to their DAX forms, any other function to NAME(arg, ...).
	 */
	private String translateFunction(FunctionCall fc, String cubeName, Hashtable<String, ColumnMetadata> cube) throws OlapException
		{
		String name = fc.getName();
		ObjectList args = fc.getArguments();
		
		// COUNT covers four forms: COUNT(DISTINCT x), a constant argument, '*', and a plain
		// column.
		if (StringUtils.equalsIgnoreCase(name, "COUNT"))
			{
			if (args.size() > 0)
				{
				Expression arg0 = (Expression)args.get(0);
				// COUNT(DISTINCT col)  ->  DISTINCTCOUNT(col)
				if (arg0 instanceof FunctionCall)
					{
					FunctionCall inner = (FunctionCall)arg0;
					if (StringUtils.equalsIgnoreCase(inner.getName(), "DISTINCT")
							&& inner.getArguments().size() > 0)
						{
						String column = translateOperand(inner.getArguments().get(0), cubeName, cube);
						return "DISTINCTCOUNT(" + column + ")";
						}
					}
				// COUNT(constant) / COUNT(*)  ->  COUNTROWS('Cube')
				if (arg0 instanceof Element)
					{
					return "COUNTROWS('" + escapeSingleQuote(cubeName) + "')";
					}
				if (arg0 instanceof ColumnReference && StringUtils.equalsIgnoreCase(((ColumnReference)arg0).getName(), "*"))
					{
					return "COUNTROWS('" + escapeSingleQuote(cubeName) + "')";
					}
				String column = translateOperand(arg0, cubeName, cube);
				return "COUNT(" + column + ")";
				}
			// COUNT() with no argument counts rows.
			return "COUNTROWS('" + escapeSingleQuote(cubeName) + "')";
			}
		
		// Handles COUNT_DISTINCT(x), DISTINCT(x) and DISTINCT(COUNT(x)) as DISTINCTCOUNT. Called
		// with no arguments, it falls through to the generic form below.
		if (isDistinctFunction(name))
			{
			if (args.size() > 0)
				{
				Expression arg0 = (Expression)args.get(0);
				if (arg0 instanceof FunctionCall)
					{
					FunctionCall inner = (FunctionCall)arg0;
					if (StringUtils.equalsIgnoreCase(inner.getName(), "COUNT")
							&& inner.getArguments().size() > 0)
						{
						String column = translateOperand(inner.getArguments().get(0), cubeName, cube);
						return "DISTINCTCOUNT(" + column + ")";
						}
					}
				String column = translateOperand(arg0, cubeName, cube);
				return "DISTINCTCOUNT(" + column + ")";
				}
			}
		
		// A plain column is summed directly. Any other argument goes to SUMX over the table that
		// resolveAggregateTable finds. Example: SUM(Price * Qty) gives SUMX('Cube', (<Price> *
		// <Qty>)).
		if (StringUtils.equalsIgnoreCase(name, "SUM"))
			{
			if (args.size() > 0)
				{
				Expression arg0 = (Expression)args.get(0);
				if (arg0 instanceof ColumnReference && !(arg0 instanceof FunctionCall))
					{
					String column = translateOperand(arg0, cubeName, cube);
					return "SUM(" + column + ")";
					}
				// an expression is summed row by row over its source table
				String aggregateCube = resolveAggregateTable(arg0, cubeName);
				String expression = translateMeasure(arg0, cubeName, cube);
				return "SUMX('" + escapeSingleQuote(aggregateCube) + "', " + expression + ")";
				}
			}
		
		// AVG, MIN and MAX map one to one. With no arguments they fall through to the generic
		// NAME() form.
		if (StringUtils.equalsIgnoreCase(name, "AVG"))
			{
			if (args.size() > 0)
				{
				String column = translateOperand((Expression)args.get(0), cubeName, cube);
				return "AVERAGE(" + column + ")";
				}
			}

		if (StringUtils.equalsIgnoreCase(name, "MIN"))
			{
			if (args.size() > 0)
				{
				String column = translateOperand((Expression)args.get(0), cubeName, cube);
				return "MIN(" + column + ")";
				}
			}

		if (StringUtils.equalsIgnoreCase(name, "MAX"))
			{
			if (args.size() > 0)
				{
				String column = translateOperand((Expression)args.get(0), cubeName, cube);
				return "MAX(" + column + ")";
				}
			}
		
		// rowMeasure is true here, so non-measure columns inside the CASE are read through
		// SELECTEDVALUE.
		if (StringUtils.equalsIgnoreCase(name, "CASE"))
			{
			return translateCase(fc, cubeName, cube, true);
			}
		
		// generic function  ->  NAME(arg, ...)
		StringBuilder sb = new StringBuilder();
		sb.append(name).append("(");
		for (int i = 0; i < args.size(); i++)
			{
			if (i > 0) sb.append(", ");
			sb.append(translateOperand((Expression)args.get(i), cubeName, cube));
			}
		sb.append(")");
		return sb.toString();
		}
	
	
	/**
	 * Translate an expression to a per-row measure expression:
	 *   - column ref          -> column reference
	 *   - constant            -> literal
	 *   - aggregate           -> translated aggregate
	 *   - arithmetic / EXPR   -> joins translated parts with the operator
	 *   - CASE                -> SWITCH
	 *   - any other function  -> NAME(arg, ...)
	 */
	private String translateMeasure(Expression arg, String cubeName, Hashtable<String, ColumnMetadata> cube) throws OlapException
		{
		// Reads columns directly; SELECTEDVALUE is used only in filter mode.
		return translateMeasureExpression(arg, cubeName, cube, false);
		}
	
	
	private String translateMeasureExpression(Expression arg, String cubeName, Hashtable<String, ColumnMetadata> cube, boolean filter) throws OlapException
		{
		// A measure is never wrapped in SELECTEDVALUE, since it already yields one value in filter
		// context.
		if (arg instanceof ColumnReference && !(arg instanceof FunctionCall))
			{
			ColumnReference cr = (ColumnReference)arg;
			String columnName = translateColumn(cr, cubeName, cube);
			// in a filter context a non-measure column is read as SELECTEDVALUE
			return filter && !isMeasure(findMetadata(cr)) ? "SELECTEDVALUE(" + columnName + ")" : columnName;
			}
		if (arg instanceof Element)
			{
			return toDaxLiteral(arg);
			}
		if (arg instanceof FunctionCall)
			{
			FunctionCall fc = (FunctionCall)arg;
			String name = fc.getName();
			ObjectList args = fc.getArguments();
			
			// Aggregates go to translateFunction, which gives them their DAX forms.
			if (isAggregateFunction(name))
				{
				return translateFunction(fc, cubeName, cube);
				}
			
			// Binary arithmetic is parenthesized so precedence survives nesting. A call with
			// another argument count falls through to the generic form, for example -(x).
			if (name.equals("*") || name.equals("+") || name.equals("-") || name.equals("/"))
				{
				if (args.size() == 2)
					{
					String a0 = translateMeasureExpression((Expression)args.get(0), cubeName, cube, filter);
					String a1 = translateMeasureExpression((Expression)args.get(1), cubeName, cube, filter);
					return "(" + a0 + " " + name + " " + a1 + ")";
					}
				}
			
			// EXPR(op, left, right)
			if (StringUtils.equalsIgnoreCase(name, "EXPR") && args.size() == 3)
				{
				Expression opExpr = (Expression)args.get(0);
				String op = "*";
				if (opExpr instanceof Element)
					{
					op = ((Element)opExpr).getValue().asString("*");
					}
				String a1 = translateMeasureExpression((Expression)args.get(1), cubeName, cube, filter);
				String a2 = translateMeasureExpression((Expression)args.get(2), cubeName, cube, filter);
				return "(" + a1 + " " + op + " " + a2 + ")";
				}
			// The CASE inherits the current mode.
			if (StringUtils.equalsIgnoreCase(name, "CASE"))
				{
				return translateCase(fc, cubeName, cube, filter);
				}
			
			StringBuilder sb = new StringBuilder();
			sb.append(name).append("(");
			for (int i = 0; i < args.size(); i++)
				{
				if (i > 0) sb.append(", ");
				sb.append(translateMeasureExpression((Expression)args.get(i), cubeName, cube, filter));
				}
			sb.append(")");
			return sb.toString();
			}
		// Other expression kinds are written with their toString form.
		return arg.toString();
		}
	
	
	/**
	 * Translate a SQL CASE function call to SWITCH. Without a first argument the form is
	 * searched (SWITCH(TRUE(), condition, result, ...)), else simple
	 * (SWITCH(subject, value, result, ...)); a trailing unpaired argument is the ELSE.
	 */
	private String translateCase(FunctionCall fc, String cubeName, Hashtable<String, ColumnMetadata> cube, boolean rowMeasure) throws OlapException
		{
		ObjectList args = fc.getArguments();
		// Arguments are laid out as [subject, when1, then1, ..., else]. A null subject marks the
		// searched form.
		Expression subject = args.size() > 0 ? (Expression)args.get(0) : null;
		boolean searched = subject == null;
		
		// An even count means a trailing ELSE, which is left out of the pairs. Example: searched
		// CASE WHEN c THEN 'x' ELSE 'y' END has args [null, c, 'x', 'y'], size 4, so limit is 3
		// and the result is SWITCH(TRUE(), <c>, "x", "y").
		int limit = args.size() % 2 == 0 ? args.size() - 1 : args.size();
		
		StringBuilder sb = new StringBuilder("SWITCH(");
		sb.append(searched ? "TRUE()" : translateMeasureExpression(subject, cubeName, cube, rowMeasure));
		
		// Pairs start after the subject; i + 1 < limit ensures each WHEN has its THEN.
		for (int i = 1; i + 1 < limit; i += 2)
			{
			sb.append(", ");
			if (searched)
				{
				// A condition that is null, or that added anything to unsupported, would change
				// which branch is taken, so it throws instead of emitting a partial condition.
				int before = unsupported.size();
				String condition = translateExpressionOrFilter((Expression)args.get(i), cubeName, cube, rowMeasure);
				if (condition == null || unsupported.size() > before)
					{
					throw ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL, 0x00060001, "CASE condition is not supported in DAX mode."));
					}
				sb.append(condition);
				}
			else
				{
				sb.append(translateMeasureExpression((Expression)args.get(i), cubeName, cube, rowMeasure));
				}
			sb.append(", ").append(translateMeasureExpression((Expression)args.get(i + 1), cubeName, cube, rowMeasure));
			}
		
		// The ELSE is appended as SWITCH's trailing default.
		if (args.size() > 0 && args.size() % 2 == 0)
			{
			sb.append(", ").append(translateMeasureExpression((Expression)args.get(args.size() - 1), cubeName, cube, rowMeasure));
			}
		sb.append(")");
		return sb.toString();
		}


	/**
	 * True if the LIKE pattern has no character class ('[' outside an escape).
	 */
	static boolean isSupportedLike(CallExpression comparison) throws OlapException
		{
		// The default escape character is a backslash. Only the first character of a custom escape
		// is used.
		char[] escapeChars = StringUtils.toChars(comparison.getEscape());
		String pattern = ((Element)comparison.getRight()).getValue().asString("");
		char escapeChar = escapeChars != null && escapeChars.length > 0 ? escapeChars[0] : '\\';
		for (int i = 0; i < pattern.length(); i++)
			{
			char c = pattern.charAt(i);
			// An escape skips the next character, so 'a\[b' passes; an escape as the last
			// character is an ordinary character. Example: 'a[bc]' returns false.
			if (c == escapeChar && i + 1 < pattern.length())
				{
				i++;
				}
			else if (c == '[')
				{
				return false;
				}
			}
		return true;
		}
	
	
	/**
	 * Translate a LIKE pattern with interior wildcards. '%' becomes '*', '_' becomes '?'.
	 * A pattern starting and ending with '%' becomes CONTAINSSTRING of the inner part;
	 * otherwise the value is wrapped in private-use marker characters so the whole pattern
	 * is anchored at both ends.
	 */
	private String translateLike(String columnName, String pattern, char[] customEscapeChars)
		{
		StringBuilder returnValue = new StringBuilder();
		// The escape rule matches isSupportedLike, so the two scans read the pattern the same way.
		char escapeChar = customEscapeChars != null && customEscapeChars.length > 0 ? customEscapeChars[0] : '\\';
		boolean firstPreAddedAnything = false;
		boolean lastPreAddedAnything = false;
		boolean first = true;
		for (int i = 0; i < pattern.length(); i++)
			{
			char c = pattern.charAt(i);
			boolean preAddedAnything = false;
			// An escaped character is literal and gets '~' escaping if it is a DAX wildcard.
			if (c == escapeChar && i + 1 < pattern.length())
				{
				// escaped next character is literal
				i++;
				appendLikeChar(returnValue, pattern.charAt(i));
				}
			else if (c == '%')
				{
				// '%' maps to '*' and '_' maps to '?'. Only '%' marks a position as a wildcard for
				// the both-ends test.
				returnValue.append('*');
				preAddedAnything = true;
				}
			else if (c == '_')
				{
				returnValue.append('?');
				}
			else
				{
				appendLikeChar(returnValue, c);
				}
			// The wildcard flag of the first and the last pattern character are remembered. An
			// escaped '%' at either end does not count.
			if (first)
				{
				firstPreAddedAnything = preAddedAnything;
				first = false;
				}
			lastPreAddedAnything = preAddedAnything;
			}
		// Example: '%a_b%' gives "*a?b*"; both ends are wildcards, so the '*' runs are trimmed and
		// CONTAINSSTRING(col, "a?b") is returned.
		if (firstPreAddedAnything && lastPreAddedAnything)
			{
			// strip the leading and trailing wildcards
			int s = 0;
			int e = returnValue.length();
			while (s < e && returnValue.charAt(s) == '*')
				{
				s++;
				}
			while (e > s && returnValue.charAt(e - 1) == '*')
				{
				e--;
				}
			return "CONTAINSSTRING(" + columnName + ", \"" + escapeDoubleQuote(returnValue.substring(s, e)) + "\")";
			}
		String markerName = "__cdataLikeMarker";
		String valueName = "__cdataLikeValue";
		// Example: 'a%b' gives "a*b". Both the value and the pattern are framed by the same
		// marker, a string built from the value's length. The markers at the ends of the pattern
		// can only line up with the markers around the value, so the pattern has to match the
		// whole value.
		return "(VAR " + valueName + " = " + columnName
			+ " VAR " + markerName + " = UNICHAR(57345) & REPT(UNICHAR(57344), LEN(" + valueName + ") + 1) & UNICHAR(57345)"
			+ " RETURN CONTAINSSTRING(" + markerName + " & " + valueName + " & " + markerName + ", " + markerName + " & \""
			+ escapeDoubleQuote(returnValue.toString()) + "\" & " + markerName + "))";
		}
	
	
	/**
	 * Escape a text for a CONTAINSSTRING pattern.
	 */
	private String escapeLikeText(String text)
		{
		// Applies appendLikeChar to each character in turn.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
			{
			appendLikeChar(sb, text.charAt(i));
			}
		return sb.toString();
		}


	/** Append one literal character of a CONTAINSSTRING pattern, escaping its wildcards with '~'. */
	private void appendLikeChar(StringBuilder sb, char c)
		{
		// '~' is CONTAINSSTRING's escape, so it is escaped as well; for example "a*b" becomes
		// "a~*b".
		if (c == '*' || c == '?' || c == '~')
			{
			sb.append('~');
			}
		sb.append(c);
		}
	
	
	/** Renders a value as a DAX literal of unknown comparison type. */
	private String toDaxLiteral(Expression constant)
		{
		// With type -1, VARCHAR constants are always quoted.
		return literal(constant, -1);
		}


	/**
	 * Renders a value as a DAX literal:  BLANK() for NULL or an empty constant, a quoted
	 * string for text, a bare value when compared with a numeric or boolean column.
	 *
	 * @param sqlType the SQL type of the compared column (-1 when unknown)
	 */
	private String literal(Expression constant, int sqlType)
		{
		// A null value renders as BLANK().
		if (constant == null)
			{
			return "BLANK()";
			}
		if (constant instanceof Element)
			{
			Element cf = (Element)constant;
			String text = cf.getValue().asString("");
			if (StringUtils.isBlank(text)) return "BLANK()";
			// Example: the text 5 against an INTEGER column gives 5; against a text column it
			// gives "5". Quotes inside are doubled.
			if (cf.getSqlType() == Types.VARCHAR)
				{
				if (isUnquotedType(sqlType))
					{
					return text;
					}
				return "\"" + escapeDoubleQuote(text) + "\"";
				}
			// Non-text constants are written as their text unquoted.
			return text;
			}
		// A column on the right side is written with its toString form, not translated.
		if (constant instanceof ColumnReference)
			{
			return constant.toString();
			}
		// Other expressions are unquoted only for numeric or boolean columns, and quoted
		// otherwise.
		if (isUnquotedType(sqlType))
			{
			return constant.toString();
			}
		return "\"" + escapeDoubleQuote(constant.toString()) + "\"";
		}


	/** True if values compared with this SQL type are written without quotes. */
	private static boolean isUnquotedType(int sqlType)
		{
		// Any type not listed here, dates included, and an unknown type (-1) are written quoted.
		return sqlType == Types.INTEGER || sqlType == Types.BIGINT || sqlType == Types.SMALLINT
			|| sqlType == Types.TINYINT || sqlType == Types.DOUBLE || sqlType == Types.FLOAT
			|| sqlType == Types.DECIMAL || sqlType == Types.BOOLEAN;
		}


	/** The SQL type of an operand, by name (ColumnReference -> metadata type); -1 when unknown. */
	private static int columnType(Expression operand, Hashtable<String, ColumnMetadata> cube)
		{
		// Only the plain column name is looked up in the merged metadata; the table qualifier is
		// not used.
		if (operand instanceof ColumnReference && cube != null)
			{
			String name = ((ColumnReference)operand).getName();
			if (cube.containsKey(name)) return cube.get(name).getSqlType();
			}
		return -1;
		}
	
	
	private String operatorSymbol(ComparisonOperator operator)
		{
		// Returns null for IN, LIKE, IS and the others, which callers record in unsupported.
		if (operator == ComparisonOperator.EQUAL) return "=";
		if (operator == ComparisonOperator.NOT_EQUAL) return "<>";
		if (operator == ComparisonOperator.SMALLER) return "<";
		if (operator == ComparisonOperator.SMALLER_EQUAL) return "<=";
		if (operator == ComparisonOperator.BIGGER) return ">";
		if (operator == ComparisonOperator.BIGGER_EQUAL) return ">=";
		return null;
		}
	
	
	protected static String escapeSingleQuote(String str)
		{
		// Doubles single quotes for DAX table names. Example: O'Brien becomes O''Brien, later
		// written as 'O''Brien'.
		return str.replace("'", "''");
		}
	
	
	protected static String escapeDoubleQuote(String str)
		{
		// Doubles double quotes inside DAX string literals and result column names.
		return str.replace("\"", "\"\"");
		}

	}
