/*
 * Base for visitors that rewrite joins in a SqlStatement. visit asks the subclass whether it
 * accepts the statement and, only if it does, derives Options from it and calls apply. The
 * JoinMode, context and shared error list are fixed at construction for subclasses to use. Two
 * static helpers test whether a statement suits inner-join or outer-join rewriting.
 */
package MelroLor;

import java.util.List;

abstract class JoinVisitor
{
    protected final JoinMode queryFactory;
    protected final Context context;
    protected final List<Exception> errors;
    
    protected JoinVisitor(JoinMode query, Context context, List<Exception> ex)
    {
        this.queryFactory = query;
        this.context = context;
        this.errors = ex;
    }
    
    public void visit(SqlStatement nsp)
    {
        boolean shouldApply = accepts(nsp);

        if (!shouldApply) {
            return;
        }
        
        // Options are built only for accepted statements.
        Options options = Options.of(nsp);
        apply(nsp, options);
    }

    public abstract void apply(SqlStatement nsp, Options options);
    
    // the visitor should be ignored if this returns false
    protected abstract boolean accepts(SqlStatement nsp);

    protected static boolean isInnerJoinable(SqlStatement ns)
    {
        if (!(ns instanceof BlockMarker))
            return false;
        
        boolean canJoin = true;

        if (ns.getColumns().size() == 0)
            canJoin = false;

        if (ns.getTable() == null)
            canJoin = false;
        
        return canJoin;
    }

    protected static boolean isOuterJoinable(SqlStatement ns)
    {
        if (!(ns instanceof LeftJoinStatement) &&
            !(ns instanceof OuterJoinStatement) &&
            !(ns instanceof JoinStatement))
            return false;

        // A JoinStatement qualifies even with no columns, while left and outer join statements
        // need at least one. Every kind needs a table.
        return (ns.getColumns().size() != 0 ||
                ns instanceof JoinStatement) &&
               ns.getTable() != null;
    }

    public JoinMode getQuery()
    {
        return queryFactory;
    }
}
