/*
 * Splits a query's where clause into per-level variable filters and residual filters, then asks
 * the OLAP server for matching members. discover sets the catalog and calls queryMembersInCatalog,
 * which reads the connection and query from request attributes. buildWhereClause then fills the
 * variable state, an all-members statement is sent, and MDSCHEMA_MEMBERS rows are fetched for each
 * variable's level. extractVariable recurses through the expression tree tracking negation, and
 * addVariableCondition merges repeated conditions on one variable into AND or OR filters.
 */
package MelroLor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Pulls SAP variable conditions out of a query's where clause and looks up
 * the level members that match them.
 */

public class SapVariableMemberLister extends MemberLevelsQuery {
	
	/**
	 * Set when a comparison refers to the SAPVARIABLES table.
	 */
	private boolean sapVariablesFound = false;
	/**
	 * Set when any variable's level returns no member rows; this class only ever sets it to true.
	 */
	private boolean emptyVariableFound = false;
	// all variables found in the query, keyed on the level unique name
	private Hashtable<String, SapVariable> variablesByLevel;		
	/**
	 * Holds the same variables as variablesByLevel in first-seen order, which drives the
	 * all-members statement and the order levels are fetched in.
	 */
	private ArrayList<SapVariable> variables;


	@Override
	public List<AxisMemberList> discover(Request context, List<Expression> residualFilters, MetadataRow requestTemplate, String catalogName) throws OlapException {
		
		this.catalogName = catalogName;
		return queryMembersInCatalog(context, residualFilters, requestTemplate);
	}

	public boolean isSapVariablesFound() {
		return sapVariablesFound;
	}
	
	public boolean isEmptyVariableFound() {
		return emptyVariableFound;
	}


	@Override
	protected XmlaExecuteCommand createOutput() {
		return new MetadataRequest();
	}
	
	@Override
	public List<AxisMemberList> queryMembersInCatalog(Request context, List<Expression> residualFilters, MetadataRow requestTemplate) throws OlapException {

		List<AxisMemberList>results = new ArrayList<AxisMemberList>();
		
		
		connection = (ConnectionProperties)context.getAttribute("connection");
		query = ((RequestHolder)context.getAttribute("query")).getValue();
		// The lower-cased main table name is the default cube for comparisons whose columns name
		// none.
		this.lowerCaseCube = StringUtils.toLowerCase(query.getMainTableName());
		this.catalogName = StringUtils.qualifiedName(this.catalogName, query.getTable().getCatalog()); 
		cubeName = query.getTable().getSchema();
		this.residualFilters = residualFilters;

		
		// Must run before variables is read, since it creates the list and resets all variable
		// state for this call.
		buildWhereClause(query.getWhere());
		// With no variable conditions, no server query is sent and an empty list is returned.
		if (variables.size() == 0) {
			return results;
		}

		
		// at this point, we've extracted all the SAP Variable columns.
		// we can then pull back the members for each level.
		Hashtable<String, AxisMemberList> levelMembers = new Hashtable<String, AxisMemberList>();
		String sapVarFilters = requestTemplate.getValue("__SAP_VARIABLES");
		if (variables.size() > 0) {
			runAllMembersQuery(context, requestTemplate, variables, sapVarFilters);
		}
		// Each variable's level is fetched with its own MDSCHEMA_MEMBERS request, after the
		// all-members statement.
		for (int i = 0; i < variables.size(); i++) {	
			SapVariable curVar = variables.get(i);
			MetadataRow [] returnMembers = fetchLevelMembers(context, requestTemplate, curVar.levelUniqueName);

			// remember variables without any members.
			if (returnMembers.length == 0) {
				emptyVariableFound = true;
				continue;
			}
				
			for (int j = 0; j < returnMembers.length; j++) {
				MetadataRow curRow = returnMembers[j];
							
				String levelUniqueName = curRow.getValue("LEVEL_UNIQUE_NAME");
				String memberUniqueName = curRow.getValue("MEMBER_UNIQUE_NAME");
				String memberCaption = curRow.getValue("MEMBER_CAPTION");
					
				// Rows without a level or member unique name are ignored.
				if (StringUtils.isBlank(levelUniqueName) 
					|| StringUtils.isBlank(memberUniqueName)) {
					continue;
				}
					
				// Only members whose caption passes the variable's filter are kept, grouped into
				// one list per level.
				if (curVar.matches(memberCaption)) {
					AxisMemberList addLevelMembers = null;						
					// A level's list is created and appended to results on its first matching
					// member, and a member unique name already in it is skipped, so a member
					// matched by two variables on one level appears once.
					if (levelMembers.containsKey(levelUniqueName)) {
						addLevelMembers = levelMembers.get(levelUniqueName);
						if (addLevelMembers.members.contains(memberUniqueName)) {
							addLevelMembers = null;					
						}
					} else {
						addLevelMembers = new AxisMemberList();
						addLevelMembers.levelName = levelUniqueName;
						levelMembers.put(levelUniqueName, addLevelMembers);
						results.add(addLevelMembers);
					}
						
					if (addLevelMembers != null)	{
						addLevelMembers.members.add(memberUniqueName);
					}
				}
			}
		}
			
		return results;
	}
		
	private void runAllMembersQuery(Request context, MetadataRow requestTemplate, ArrayList<SapVariable> variables, String sapVarFilters) throws OlapException {

		StringBuilder sb = new StringBuilder();
		// Builds a statement with one constant calculated measure on axis 0 and the ALLMEMBERS set
		// of every variable's level on axis 1, comma-separated, from the current cube, with the
		// template's SAP variable filters appended after the cube name as given.
		sb.append("WITH MEMBER [Measures].[CDATA_DEBUG_CONSTANT] AS 100\r\n" +
				"SELECT {[Measures].[CDATA_DEBUG_CONSTANT]} ON 0,\r\n" +
				"{");
		if (variables.size() == 0) {
			return;
		}
		
		for (int i = 0; i < variables.size(); i++) {
			SapVariable curVar = variables.get(i);
			if (i > 0) {
				sb.append(",\r\n");
			}
			sb.append(curVar.levelUniqueName);
			sb.append(".ALLMEMBERS");			
		}
		sb.append("} ON 1\r\n" +
					"FROM [");
		sb.append(this.cubeName);
		sb.append("]");
		
		sb.append(sapVarFilters);
				
		MetadataRow requestCopy = context.createRow();

		
		// The overrides below are written to the row from createRow, not to requestTemplate.
		StringUtils.copyRow(requestTemplate, requestCopy, false);
		requestCopy.put("command_statement", sb.toString());
		requestCopy.put("catalog", this.catalogName);
	
		context.query(createOutput(), requestCopy);
	}


	private MetadataRow [] fetchLevelMembers(Request context, MetadataRow requestTemplate, String levelUniqueName) throws OlapException {
		
		MetadataRow requestCopy = context.createRow();
		StringUtils.copyRow(requestTemplate, requestCopy, false);
		
		Hashtable<String, String> restrictions = new Hashtable<String, String>();
		// Each restriction is added only when its value is non-blank, rather than being sent
		// empty.
		if (!StringUtils.isBlank(this.catalogName)) {
			restrictions.put("CATALOG_NAME", this.catalogName);
			requestCopy.put("catalog", this.catalogName);
		}
		if (!StringUtils.isBlank(this.cubeName)) {
			restrictions.put("CUBE_NAME", cubeName);
		}
		if (!StringUtils.isBlank(levelUniqueName)) {
			restrictions.put("LEVEL_UNIQUE_NAME", levelUniqueName);
		}
		
		requestCopy.put("requesttype", "MDSCHEMA_MEMBERS");
		requestCopy.put("__IN_RESTRICTIONS", XmlSoapBuilder.buildRestrictions(restrictions));

		// The rename map is set on the shared request context before the query and maps each of
		// the three columns read by queryMembersInCatalog to itself.
		Hashtable<String, String> renames = new Hashtable<String, String>();
		renames.put("LEVEL_UNIQUE_NAME", "LEVEL_UNIQUE_NAME");
		renames.put("MEMBER_UNIQUE_NAME", "MEMBER_UNIQUE_NAME");
		renames.put("MEMBER_CAPTION", "MEMBER_CAPTION");
		
		context.setProperty("renamemap", renames);
	
		return context.query(createOutput(), requestCopy);
	}
	
	private void buildWhereClause(Expression cond) throws OlapException
	{
		
		// All variable state is rebuilt on every call, so nothing from an earlier query carries
		// over.
		variablesByLevel = new Hashtable<String, SapVariable>();
		variables = new ArrayList<SapVariable>();
		
		levelMap = new Hashtable<String, DimensionIndex>();
		
		Formatter tb = query.getTable();
		// Follows the join chain from the main table and stops when a join is missing or has no
		// table.
		while (tb != null)
		{
			// load the dimension index of every table in the chain, keyed on the lower-cased table name.
			DimensionIndex lm = AccessChecker.fetchColumns(connection, tb.getCatalog(), tb.getSchema(), tb.getName());
			
			levelMap.put(StringUtils.toLowerCase(tb.getName()), lm);
			if (tb.getJoin() == null || tb.getJoin().getTable() == null)
				tb = null;
			else
				tb = tb.getJoin().getTable();
		}
		// collect the variable conditions from the where clause.
		VariableResult vsc = extractVariable(cond, false);
		// The top-level result is merged as an AND condition; binary nodes carry no variable, so
		// only a bare comparison, possibly negated, passes this check.
		if (vsc != null && vsc.found && vsc.variable != null) {
			addVariableCondition(vsc, false);
		}
	}


	private VariableResult extractVariable(Expression n, boolean negated) throws OlapException
	{
		VariableResult result = new VariableResult(false, null, null);


		if (n instanceof BinaryExpression)
		{
			BinaryExpression be = (BinaryExpression)n;
			
			// The residual count taken before recursing lets an OR that cannot become variable
			// filters drop what its sides added and be kept whole.
			int residualCount = residualFilters.size();
			VariableResult leftResult = extractVariable(be.getLeft(), negated);
			VariableResult rightResult = extractVariable(be.getRight(), negated);
			
			// both left and right must succeed when using "OR" (a negated AND is an OR of the negated sides).
			boolean or = (be.getOperator() == LogicalOperator.Or) != negated;
			// Sides are merged when both are variable conditions or when the node acts as an AND;
			// in an AND, whatever a non-variable side added to the residual filters stays there.
			if (leftResult.found && rightResult.found || !or)
			{
				if (leftResult.found || rightResult.found) {
					addVariableCondition(leftResult, or);
					addVariableCondition(rightResult, or);
					// The node reports found but carries no variable, so a parent's
					// addVariableCondition calls on it return at once; its sides were merged here.
					result.found = true;
				}
			}
			else {
				// the OR stays one filter, not its sides apart (the residual filters are ANDed)
				residualFilters.subList(residualCount, residualFilters.size()).clear();
				// A negated OR is wrapped in a UnaryExpression again so the residual filter keeps
				// the negation.
				residualFilters.add(negated ? new UnaryExpression(be) : be);
			}
		}
		else if (n instanceof UnaryExpression)
		{
			// Every UnaryExpression is treated as a negation and only flips the flag for its
			// operand.
			return extractVariable(((UnaryExpression)n).getOperand(), !negated);
		}
		else if (n instanceof FunctionCall)
		{
			// Function calls never become variables and are kept as residual filters.
			residualFilters.add(n);
		}
		else if (n instanceof CallExpression)
		{				
			CallExpression comparison = (CallExpression)n;
			
			FilterContext left   = new FilterContext();
			FilterContext right  = new FilterContext();
			// The cube comes from whichever side names one, left first, else the main table;
			// resolveTableName then maps it to the table name used as the levelMap key.
			String cube = lowerCaseCube;
			if (comparison.getLeft() instanceof AttributeRef && !StringUtils.isBlank(((AttributeRef)comparison.getLeft()).getCubeName()))
			{
				cube = StringUtils.toLowerCase(((AttributeRef)comparison.getLeft()).getCubeName());
			}
			else if (comparison.getRight() instanceof AttributeRef && !StringUtils.isBlank(((AttributeRef)comparison.getRight()).getCubeName()))
			{
				cube = StringUtils.toLowerCase(((AttributeRef)comparison.getRight()).getCubeName());
			}

			
			cube = StringUtils.toLowerCase(query.resolveTableName(cube));
			
			DimensionIndex lm = levelMap.get(cube);
			// A comparison on the SAPVARIABLES table only sets the flag and adds no residual
			// filter.
			if (StringUtils.equalsIgnoreCase(cube,	"SAPVARIABLES"))
			{
				this.sapVariablesFound = true;
				return new VariableResult(true, true);
			}

			if (AccessChecker.analyzeComparison(comparison, left, right, lm, comparison.getOperator(), "other:leveluniquename"))
			{
				// if the columnname is blank, we left it out.
				if (StringUtils.equalsIgnoreCase(left.member.getProperty("other:olaptype"), "Measure") || StringUtils.isBlank(left.value) || left.kind != AccessChecker.Kind.COLUMN || right.kind == AccessChecker.Kind.COLUMN)
				{
					residualFilters.add(n);
				}
				else
				{
					// Negation is pushed into the operator, e.g. NOT (col > 5) becomes a <= filter
					// on 5 for the variable named by the column value.
					ComparisonOperator operator = operatorSymbol(comparison.getOperator(), negated);
					if (operator == null)
					{
						residualFilters.add(n);
					} else {
						
						Filter curFilter = this.createFilter(operator, right);
						if (curFilter == null)
						{
							residualFilters.add(n);
						}
						else
						{							
							// The variable is named by the left column value, and this result
							// carries its single filter to the caller.
							result.variableName = left.value;
							result.found = true;
							result.variable = new SapVariable(left.value);
							result.variable.filter = curFilter;
						}
					}
				}
			}
			else
			{
				residualFilters.add(n);
			}
		}
		else
		{
			residualFilters.add(n);
		}
		
		return result;

	}

	private void addVariableCondition(VariableResult result, boolean orCondition) {
		
		// Incomplete results, including those of binary nodes, are ignored.
		if (!result.found || StringUtils.isBlank(result.variableName) || result.variable == null || result.variable.filter == null) {
			return;
		}
		
		SapVariable curVar;
		// Conditions on the same variable share one SapVariable, which is appended to variables
		// only the first time its name is seen.
		if (variablesByLevel.containsKey(result.variableName)) {
			curVar = variablesByLevel.get(result.variableName);
		}
		else {
			curVar = new SapVariable(result.variableName);
			variablesByLevel.put(result.variableName, curVar);
			variables.add(curVar);
		}
		
		// Later conditions are combined with the current filter, e.g. A = 1 OR A = 2 yields an
		// OrFilter of both comparisons; under AND semantics an AndFilter is built instead.
		if (curVar.filter == null) {
			curVar.filter = result.variable.filter;
		} else if (orCondition) {
			curVar.filter = new OrFilter(curVar.filter, result.variable.filter);
		} else {
			curVar.filter = new AndFilter(curVar.filter, result.variable.filter);
		}		
	}	
	
	private ComparisonOperator operatorSymbol(ComparisonOperator operator, boolean negated)
	{
			// Only the listed operators are inverted; any other operator, and every operator when
			// not negated, is returned unchanged.
			if (negated)
			{
				if (operator == ComparisonOperator.EQUAL)
					return ComparisonOperator.NOT_EQUAL;
				else if (operator == ComparisonOperator.NOT_EQUAL)
					return ComparisonOperator.EQUAL;
				else if (operator == ComparisonOperator.BIGGER)
					return ComparisonOperator.SMALLER_EQUAL;
				else if (operator == ComparisonOperator.BIGGER_EQUAL)
					return ComparisonOperator.SMALLER;
				else if (operator == ComparisonOperator.SMALLER)
					return ComparisonOperator.BIGGER_EQUAL;
				else if (operator == ComparisonOperator.SMALLER_EQUAL)
					return ComparisonOperator.BIGGER;
				else if (operator == ComparisonOperator.IN)
					return ComparisonOperator.NOT_IN;
				else if (operator == ComparisonOperator.NOT_IN)
					return ComparisonOperator.IN;
				else if (operator == ComparisonOperator.IS)
					return ComparisonOperator.IS_NOT;
				else if (operator == ComparisonOperator.IS_NOT)
					return ComparisonOperator.IS;
			}
		
			return operator;

	}
	
	private Filter createFilter(ComparisonOperator operatorSt, FilterContext right) {
		
		// A list value only works with IN or NOT_IN, becoming an including or excluding
		// ListFilter; any other operator on a list returns null, so the caller keeps the
		// comparison as residual.
		if (right.kind == AccessChecker.Kind.LIST)
		{
			if (operatorSt == ComparisonOperator.IN || operatorSt == ComparisonOperator.NOT_IN)
			{
				return new ListFilter(right.values, operatorSt == ComparisonOperator.IN);
			}			
		}
		else
		{
			// IS and IS_NOT on a scalar become a NullFilter; every other operator compares against
			// the right-hand value.
			if (operatorSt == ComparisonOperator.IS || operatorSt == ComparisonOperator.IS_NOT)
			{
				return new NullFilter(operatorSt == ComparisonOperator.IS);
			}
			return new ComparisonFilter(operatorSt, right.value);
		}
		return null;
	}

	
	
}
