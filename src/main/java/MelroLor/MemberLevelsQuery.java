package MelroLor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/*
 * Member discovery before an MDX query: for each level column the WHERE compares
 * (= or IN, joined by AND) with captions, the unique names of the level's members
 * with those captions, read from $system.mdschema_members. Every other part of
 * the WHERE goes to the residual list.
 */
public class MemberLevelsQuery {
	protected String catalogName;
	protected String lowerCaseCube;
	protected String cubeName;
	protected ConnectionProperties connection;
	protected SqlStatement query;
	protected List<Expression> residualFilters;
	protected Hashtable<String, DimensionIndex> levelMap;
	private boolean emptyFilter;

	public List<AxisMemberList> discover(Request request, List<Expression> residual, MetadataRow properties, String catalog) throws OlapException {
		catalogName = catalog;
		return queryMembersInCatalog(request, residual, properties);
	}

	public List<AxisMemberList> queryMembersInCatalog(Request request, List<Expression> residual, MetadataRow properties) throws OlapException {
		connection = (ConnectionProperties) request.getAttribute("connection");
		query = ((RequestHolder) request.getAttribute("query")).getValue();
		cubeName = query.getTable().getSchema();
		residualFilters = residual;
		emptyFilter = false;
		levelMap = new Hashtable<String, DimensionIndex>();
		for (Formatter t = query.getTable(); t != null; t = t.getJoin() == null ? null : t.getJoin().getTable())
			levelMap.put(StringUtils.toLowerCase(StringUtils.qualifiedName(t.getAlias(), t.getName())),
					AccessChecker.fetchColumns(connection, StringUtils.qualifiedName(t.getCatalog(), catalogName), t.getSchema(), t.getName()));
		List<AxisMemberList> result = new ArrayList<AxisMemberList>();
		collect(request, properties, query.getWhere(), result);
		return result;
	}

	private void collect(Request request, MetadataRow properties, Expression where, List<AxisMemberList> result) throws OlapException {
		if (where instanceof BinaryExpression && ((BinaryExpression) where).getOperator() == LogicalOperator.And) {
			collect(request, properties, ((BinaryExpression) where).getLeft(), result);
			collect(request, properties, ((BinaryExpression) where).getRight(), result);
			return;
		}
		FilterContext column = new FilterContext(), value = new FilterContext();
		if (where instanceof CallExpression && isMemberFilter((CallExpression) where, column, value)) {
			AxisMemberList list = new AxisMemberList();
			list.levelName = column.value;
			List<String> captions = value.kind == AccessChecker.Kind.LIST ? value.values : Arrays.asList(value.value);
			for (MetadataRow member : members(request, properties, column.value))
				if (captions.contains(member.getValue("MEMBER_CAPTION")))
					list.members.add(member.getValue("MEMBER_UNIQUE_NAME"));
			if (list.members.isEmpty())
				emptyFilter = true;
			else
				result.add(list);
		} else if (where != null)
			residualFilters.add(where);
	}

	// "level column = caption" or "level column IN (captions)".
	private boolean isMemberFilter(CallExpression c, FilterContext column, FilterContext value) {
		Expression side = c.getLeft() instanceof AttributeRef ? c.getLeft() : c.getRight();
		String table = side instanceof AttributeRef ? ((AttributeRef) side).getCubeName() : null;
		DimensionIndex index = levelMap.get(StringUtils.toLowerCase(StringUtils.qualifiedName(table, query.getTable().getAlias() == null ? query.getMainTableName() : query.getTable().getAlias())));
		return (c.getOperator() == ComparisonOperator.EQUAL || c.getOperator() == ComparisonOperator.IN)
				&& AccessChecker.analyzeComparison(c, column, value, index, c.getOperator(), "other:leveluniquename") && !StringUtils.isEmpty(column.value)
				&& !"Measure".equalsIgnoreCase(column.member.getProperty("other:olaptype"));
	}

	private MetadataRow[] members(Request request, MetadataRow properties, String level) throws OlapException {
		MetadataRow row = request.createRow();
		StringUtils.copyRow(properties, row, false);
		row.put("command_statement", "select [LEVEL_UNIQUE_NAME], [MEMBER_UNIQUE_NAME], [MEMBER_CAPTION] from $system.mdschema_members where [CUBE_NAME] = "
				+ StringUtils.quote(cubeName) + " and [LEVEL_UNIQUE_NAME] = " + StringUtils.quote(level));
		return MetadataReader.query(request, createOutput(), row, "LEVEL_UNIQUE_NAME", "MEMBER_UNIQUE_NAME", "MEMBER_CAPTION");
	}

	// False when a level filter of the WHERE matched no member: the query has no rows.
	public boolean hasMeasures() {
		return !emptyFilter;
	}

	protected XmlaExecuteCommand createOutput() {
		return new XmlaExecuteCommand();
	}
}
