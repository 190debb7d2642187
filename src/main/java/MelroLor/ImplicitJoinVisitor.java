/*
 * Rewrites implicit joins in a block statement. It picks the join type from the visitor's JoinMode
 * and hands the statement to a JoinRewriter. Cross joins get no condition resolver. Natural, comma
 * and inner joins get one that shares the visitor's error list.
 */
package MelroLor;

import java.util.List;

final class ImplicitJoinVisitor extends JoinVisitor
{
    public ImplicitJoinVisitor(JoinMode query, Context context, List<Exception> ex)
    {
        super(query, context, ex);
    }

    @Override
    public void apply(SqlStatement nsp, Options options)
    {
        JoinRewriter jr = null;

        if (JoinMode.ImplicitCrossJoin == queryFactory) {
            jr = new JoinRewriter(null, errors, JoinType.CROSS);
        } else if (JoinMode.ImplicitNaturalJoin == queryFactory) {
            jr = new JoinRewriter(new JoinConditionResolver(null, errors), errors, JoinType.NATURAL);
        } else if (JoinMode.ImplicitCommaJoin == queryFactory) {
            jr = new JoinRewriter(new JoinConditionResolver(null, errors), errors, JoinType.COMMA);
        } else if (JoinMode.ImplicitInnerJoin == queryFactory) {
            jr = new JoinRewriter(new JoinConditionResolver(null, errors), errors, JoinType.INNER);
        }

        // Any other JoinMode leaves the statement unchanged.
        if (jr == null) {
            return;
        }

        jr.rewrite((BlockMarker)nsp, context, options);
    }

    @Override
    protected boolean accepts(SqlStatement nsp)
    {
        // Only BlockMarker statements that have at least one column and a table are rewritten.
        if (isInnerJoinable(nsp))
            return true;

        return false;
    }
}
