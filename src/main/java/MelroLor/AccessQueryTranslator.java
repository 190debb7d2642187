/*
 * Decides, clause by clause, which parts of a parsed SQL query may be pushed down and which are
 * evaluated locally. When the connection's QueryMode is DAX, planQuery hands the tree to a
 * DaxPushDownPlanner; otherwise it runs the base planner, and the overridden can... methods here
 * supply this translator's answers. planSelect must run first so that query and mdxBuilder are set
 * before canPushWhere, canGroupBy and canSortBy read them. A failed join check records its error
 * in the error field, which blocks further join pushdown, and planQuery throws it once base
 * planning returns. The WHERE answer is computed once and kept in checked and valid.
 */
package MelroLor;

import java.util.ArrayList;

/**
 * Query translator that decides which parts of a query may be pushed down.
 * In DAX query mode the translation is delegated to DaxPushDownPlanner.
 */
public class AccessQueryTranslator extends PushDownPlanner {

    protected NestedStatement  query;
    private MdxBuilder mdxBuilder = null;
    private boolean checked=false;
    private boolean valid=true;
    private OlapException error = null;
    private DaxPushDownPlanner daxPlanner = null;

    /**
     * Compares the QueryMode connection property ignoring case; with no connection the mode is
     * never DAX.
     */
    private boolean isDaxQueryMode() {
        return connection != null && StringUtils.equalsIgnoreCase(connection.getProperty("QueryMode"), "DAX");
    }

    /**
     * return true, if the query contains measures only in SELECT clause
     */
    public static boolean isMeasuresOnly(SqlStatement query) {
        // A null query or a null or empty column list gives false, which leaves canGroupBy and
        // canSortBy enabled; otherwise every select column must be a measure.
        if (query == null || query.getColumns() == null || query.getColumns().size() == 0)
            return false;
        for (int i = 0; i < query.getColumns().size(); i++) {
            if (!isMeasureTerm(query.getColumns().get(i), query)) {
                return false;
            }
        }
        return true;
    }

    /**
     * returns true if the given select item is a measure node.
     */
    private static boolean isMeasureTerm(ColumnReference source, SqlStatement query) {
        // Any function call counts as a measure. For a plain column, an empty cube name means the
        // main table; otherwise the name is resolved through the query, and a failed resolution
        // means it is not a measure. The column is a measure when the resolved name is "Measures"
        // in any letter case.
        if (source instanceof FunctionCall) 
            return true;
        String memberName = source.getCubeName();
        String dim = null;
        if (StringUtils.isEmpty(memberName)) {
            dim = query.getMainTableName();
        } 
        else {
            try {
                dim = query.resolveTableName(memberName);
            } catch (Exception e) {
                return false;
            }
        }
        return StringUtils.equalsIgnoreCase(dim, "Measures");
    }


    @Override
    public PushDownPlan planQuery(ParsedQuery tree) throws Exception {
        // The DAX planner is created on first use and kept, but it is given the current connection
        // on every call.
        if (isDaxQueryMode()) {
            if (daxPlanner == null) {
                daxPlanner = new DaxPushDownPlanner();
            }
            daxPlanner.setConnection(connection);
            return daxPlanner.planQuery(tree);
        } else {
            // If a join check stored an error during base planning, that error is thrown instead
            // of returning the plan.
            PushDownPlan tx = super.planQuery(tree);
            if (error != null) {
                throw error;
            } else {
                return tx;
            }
        }

    }

    /**
     * Recurses through both sides of binary and call expressions, with column references decided
     * by canPushColumn; any other node, such as a literal, counts as pushable.
     */
    private boolean isPushable(Expression comp, PushDownContext helper) {
        if (comp instanceof ColumnReference) {
            return canPushColumn((ColumnReference)comp, helper);
        } else if (comp instanceof BinaryExpression) {
            BinaryExpression bin = (BinaryExpression)comp;
            return isPushable(bin.getLeft(),helper) && isPushable(bin.getRight(),helper);
        } else if (comp instanceof CallExpression) {
            CallExpression condition = (CallExpression)comp;
            return isPushable(condition.getLeft(), helper) && isPushable(condition.getRight(), helper);
        } else {
            return true;
        }
    }

    @Override
    protected boolean canPushColumn(ColumnReference ref, PushDownContext helper) {
        // A function is pushable only if no argument is a binary expression, every call or column
        // argument is itself pushable, and its name matches an entry of the ServerSideFunctions
        // property, ignoring case. For example, with UPPER listed, UPPER(col) passes but UPPER(a
        // AND b) does not. Query sources are never pushed, and other references always are.
        if (ref instanceof FunctionCall) {
            ObjectList args = ((FunctionCall)ref).getArguments();
            for (int i=0; i<args.size();i++) {
                Expression arg = (Expression)args.get(i);

                if ( arg instanceof BinaryExpression || (arg instanceof CallExpression && !isPushable(arg, helper)) )  {
                    return false;
                }
                if(arg instanceof ColumnReference && !canPushColumn((ColumnReference)arg, helper)) {
                    return false;
                }
            }
            
            // only functions listed as server side functions are pushed down
            String[] srvFunc=(String[])connection.getProperty(ConnectionSettingKey.ServerSideFunctions);
            for (String fn:srvFunc) {
                if (StringUtils.equalsIgnoreCase(ref.getName(), fn))
                    return true;
            }
            return false;
        }
        else if (ref instanceof QuerySource) {
            return false;
        }
        else {
            return true;
        }
    }


    @Override
    protected boolean canPushJoin(JoinClause join, PushDownContext helper) {
        JoinType type = join.getJoinType();
        // Once an error is recorded, every later join is refused. A joined subquery is refused
        // without recording an error. INNER, LEFT and CROSS joins pass, after validateJoinCriteria
        // when they have an ON condition, and any other join type records an error.
        if( this.error == null ){
            if( join.getTable() !=null && join.getTable().getSubquery() != null ){
                return false;
            }else if( type == JoinType.INNER ||
                    type == JoinType.LEFT ||
                    type == JoinType.CROSS){
                if( join.getCondition() != null ){
                    return validateJoinCriteria(join.getCondition());
                }
            }else{
                this.error = ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL,
                        393220, "Invalid join used. Only LEFT, RIGHT, INNER, and CROSS joins are supported."));
                return false;
            }
        }else{
            return false;
        }
        return true;
    }

    @Override
    protected boolean canPushOrderBy(ResultColumn rc, PushDownContext nodeHelper) {
        // functions are accepted only when they are aggregates
            Expression ref = rc.getExpression();
            // A function in ORDER BY is accepted only if MdxBuilder.isAggregate reports it as an
            // aggregate; any non-function expression is accepted.
            if (ref instanceof FunctionCall) {
               return MdxBuilder.isAggregate((FunctionCall)ref);
            }
            else {
                return true;
            }
    }

    // only attribute references are accepted
    @Override
    protected boolean canPushGroupBy(Expression condition, PushDownContext helper) {    
        if (condition instanceof AttributeRef) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected boolean canPushHaving(Condition condition, PushDownContext helper) {
        // HAVING is refused only for a comparison whose left side is COUNT with an Element among
        // its arguments; every other condition passes.
        if (condition instanceof CallExpression) {
            CallExpression predicate = (CallExpression)condition;

            if (predicate.getLeft() instanceof FunctionCall) {
                FunctionCall agg = (FunctionCall)predicate.getLeft();
                if (StringUtils.equalsIgnoreCase(agg.getName(),"COUNT" ) ) 
                {
                    for (Expression o : agg.getArguments()) {
                        if (o instanceof Element)
                        {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    /**
     * Builds the filter once and marks the conditions it cannot handle for partial evaluation.
     * The result is cached for later calls.
     */
    @Override
    protected boolean canPushWhere(Expression condition,PushDownContext helper) {

        // The condition argument is not consulted. On the first call the builder's whole filter is
        // built, and each node the builder could not translate switches the planner to partial
        // evaluation and is visited so its leaves run locally. Any exception, including one from
        // an mdxBuilder that planSelect has not yet set, makes the result false. checked is set in
        // finally, so a failure is cached as well.
        if(checked==false){
        try {
            
            mdxBuilder.buildFilter(new ArrayList());
            for (int i = 0; i < mdxBuilder.unsupportedNodes.size(); i++) {
                setMode(EvaluationMode.Partial);
                visitCondition(mdxBuilder.unsupportedNodes.get(i), QueryClause.Where);
            }
        } catch (Exception e) {
           
            valid = false;
        }
        finally {
            checked = true;
        }
        }
        return valid;
    }

    /**
     * Visits the child conditions of a condition from the where clause.
     */
    protected void visitCondition(Expression condition, QueryClause where) {
        // Descends through binary and unary nodes down to call leaves and marks each leaf with
        // markLocal. A BinaryConditionReference with a non-null reference marks only its right
        // side, and null or other node types are ignored.
        if (condition==null) {
            return;
        }
        else if (condition instanceof BinaryExpression) {
            BinaryExpression parentCondition = (BinaryExpression)condition;
            visitCondition(parentCondition.getLeft(), where);
            visitCondition(parentCondition.getRight(), where);
        }
        else if (condition instanceof UnaryExpression) {
            visitCondition(((UnaryExpression)condition).getOperand(), where);
        }
        else if (condition instanceof CallExpression) {
            if (condition instanceof BinaryConditionReference && ((BinaryConditionReference)condition).getReference()!=null ) {
                BinaryConditionReference st = (BinaryConditionReference) condition;
                markLocal(st.getRight(), where);
            }
            else {
                CallExpression cond = (CallExpression)condition;
                markLocal(cond, where);
            }                    
        }
    }

    /**
     * Validates join criteria. All join criteria must be combined using AND.All join items must be restricted to only CDATA_REFERENCE
     * member properties
     *
     * @param criteria joining condition
     * @return true if the join all join criteria are valid
     */
    private boolean validateJoinCriteria( Expression criteria ){
        // Accepts only equality comparisons between two attribute references, combined with AND.
        // Each attribute's table is looked up in the query, its columns are fetched with
        // AccessChecker.fetchColumns, and both columns need other:leveluniquename equal to
        // "CDATA_REFERENCE". For example, ON a.k = b.k AND a.j = b.j checks the left equality and
        // checks the right one only if the left passes. Any other binary operator, a NOT, a
        // function, a non-equal comparison or a non-attribute operand records an error and returns
        // false.
        Formatter f, f2;
        boolean valid = true;
        if( this.error == null ){
            if( criteria instanceof BinaryExpression ){
                BinaryExpression comp = (BinaryExpression)criteria;
                if( comp.getOperator() != LogicalOperator.And ){
                    //criteria used for joins must be combined using AND.
                    this.error = ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL,
                            393220, "ON criteria for joins must be combined with an AND."));
                    valid = false;
                }else{
                    valid = this.validateJoinCriteria( comp.getLeft() );
                    if( valid ){
                        valid = this.validateJoinCriteria( comp.getRight() );
                    }
                }
            }else if( criteria instanceof UnaryExpression ){
                //NOT is not supported for joins.
                this.error = ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL,
                        393220, "ON criteria for joins may not be done on a NOT condition."));
                valid = false;
            }else if(criteria instanceof FunctionCall){
                //functions are not supported in joins.
                this.error = ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL,
                        393220, "ON criteria for joins may not include a formula."));
                valid = false;
            }else if( criteria instanceof CallExpression ){
                CallExpression comp = (CallExpression)criteria;

                if( comp.getOperator() != ComparisonOperator.EQUAL ){
                    //only = supported for joins
                    this.error = ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL,
                            393220, "ON criteria for joins must be done with an '='."));
                    valid = false;
                }else if( comp.getLeft() instanceof AttributeRef && comp.getRight() instanceof AttributeRef ){
                    AttributeRef c1 = (AttributeRef)comp.getLeft();
                    AttributeRef c2 = (AttributeRef)comp.getRight();
                    try{
                        f = this.query.getTable(c1.getCubeName());
                        f2 = this.query.getTable(c2.getCubeName());
                        DimensionIndex hier1 = AccessChecker.fetchColumns(this.connection, f.getCatalog(), f.getSchema(), f.getName());
                        DimensionIndex hier2 = AccessChecker.fetchColumns(this.connection, f2.getCatalog(), f2.getSchema(), f2.getName());
                        ColumnMetadata cp1 = hier1.getColumn(c1.getName());
                        ColumnMetadata cp2 = hier2.getColumn(c2.getName());
                        if( !"CDATA_REFERENCE".equals(cp1.getProperty("other:leveluniquename")) ){
                            this.error = ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL,
                                    393220, "ON criteria for joins must use the special join columns."));
                            valid = false;
                        }else if( !"CDATA_REFERENCE".equals(cp2.getProperty("other:leveluniquename")) ){
                            this.error = ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL,
                                    393220, "ON criteria for joins must use the special join columns."));
                            valid = false;
                        }
                    }catch( OlapException ex ){
                        // A lookup failure is stored as the error itself, so planQuery rethrows
                        // the original exception.
                        this.error = ex;
                        valid = false;
                    }
                }else{
                    this.error = ErrorFactory.create(new ErrorInfo(ErrorCategory.SQL,
                                393220, "ON criteria for joins must use the special join columns."));
                    valid = false;
                }

            }
        }else{
            valid = false;
        }
        return valid;
    }

    /**
     * Reads the query stored by planSelect; while it is null, isMeasuresOnly returns false and
     * grouping stays allowed.
     */
    @Override
    protected boolean canGroupBy(Expression expr) {
        // not when the query selects measures only
        return !isMeasuresOnly(query);
    }
    @Override
    protected boolean canSortBy(Expression expr) {
        // not when the query selects measures only
        if (isMeasuresOnly(query)) {
            return false;
        }
        return super.canSortBy(expr);
    }
    /**
     * An overridable factory that planSelect calls for each select, passing a new empty list.
     */
    protected MdxBuilder createMdxBuilder(NestedStatement query) {
        return new MdxBuilder(query, connection, new ArrayList());
    }

    @Override
    protected PushDownPlan planSelect(NestedStatement query) {
        // The select and a builder for it are stored before base planning, because the WHERE,
        // GROUP BY and ORDER BY checks read these fields.
        this.query = query;
        this.mdxBuilder = createMdxBuilder(query);
        return super.planSelect(query);
    }

    @Override
    protected Object translateComparison(CallExpression condition, Formatter t, String op) throws OlapException {
       return null;
    }

}
