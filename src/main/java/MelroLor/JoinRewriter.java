package MelroLor;

import java.util.List;

/*
 * Makes the implicit join of a query block's FROM list explicit: the first
 * table joined to the others in order with the join type. INNER joins take
 * as ON the WHERE equalities between the columns of neighbouring tables,
 * which leave WHERE; CROSS, NATURAL and COMMA joins get no ON.
 */
class JoinRewriter {

	private final JoinConditionResolver resolver;
	private final List<Exception> errors;
	private final JoinType joinType;

	JoinRewriter(JoinConditionResolver resolver, List<Exception> errors, JoinType joinType) {
		this.resolver = resolver;
		this.errors = errors;
		this.joinType = joinType;
	}

	@SuppressWarnings("unchecked")
	void rewrite(BlockMarker block, Context context, Options options) {
		Object from = block instanceof QueryRequest ? ((QueryRequest) block).getFrom() : null;
		if (!(from instanceof ObjectList) || ((ObjectList<?>) from).size() < 2) {
			return;
		}
		QueryRequest query = (QueryRequest) block;
		ObjectList<Formatter> tables = (ObjectList<Formatter>) from;
		List<Expression> where = JoinConditionResolver.split(query.getWhere());
		Expression[] on = new Expression[tables.size()];
		for (int i = 1; i < tables.size() && joinType == JoinType.INNER; i++) {
			on[i] = resolver.resolve(where, tables.get(i - 1), tables.get(i));
			if (on[i] == null) {
				errors.add(new OlapException("SQL", "No join condition between the tables " + tables.get(i - 1).getDisplayName() + " and "
						+ tables.get(i).getDisplayName() + "."));
				return;
			}
		}
		Formatter chain = tables.get(tables.size() - 1);
		for (int i = tables.size() - 1; i > 0; i--) {
			Formatter t = tables.get(i - 1);
			chain = Formatter.builder(t.getCatalog(), t.getSchema(), t.getName()).withAlias(t.getAlias()).withSubquery(t.getSubquery())
					.withNested(t.getNested()).withParameters(t.getParameters()).withJoin(new JoinClause(joinType, chain, on[i])).build();
		}
		query.setTable(chain);
		query.setMetadataList(null);
		if (joinType == JoinType.INNER) {
			query.setWhere(JoinConditionResolver.and(where));
		}
	}
}
