package MelroLor;

/*
 * The kind of a statement rule (JoinVisitor).
 */
public enum JoinMode {
	ImplicitCrossJoin, ImplicitNaturalJoin, ImplicitCommaJoin, ImplicitInnerJoin, ContradictoryCriteria, FixUniqueAlias,
	EmptyGroupBy, FullOuterJoin, PredictTrue
}
