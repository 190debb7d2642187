package MelroLor;

import java.util.ArrayList;

/**
 * Query translator that decides which parts of a query may be pushed down.
 * In DAX query mode the translation is delegated to dte.
 */
public class AccessQueryTranslator extends ldc {

    protected NestedStatement  query;
    private MdxBuilder daxSource = null;
    private boolean checked=false;
    private boolean valid=true;
    private jse error = null;
    private dte daxParams = null;

    private boolean isDaxQueryMode() {
        return H != null && ugf.m(H.a("QueryMode"), "DAX");
    }

    /**
     * return true, if the query contains measures only in SELECT clause
     */
    public static boolean isMeasuresOnly(Statement2 query) {
        if (query == null || query.a() == null || query.a().size() == 0)
            return false;
        for (int i = 0; i < query.a().size(); i++) {
            if (!isMeasureTerm((brb)query.a().get(i), query)) {
                return false;
            }
        }
        return true;
    }

    /**
     * returns true if the given select item is a measure node.
     */
    private static boolean isMeasureTerm(brb source, Statement2 query) {
        if (source instanceof FunctionCall) 
            return true;
        String memberName = source.f();
        String dim = null;
        if (ugf.H(memberName)) {
            dim = query.F();
        } 
        else {
            try {
                dim = query.c(memberName);
            } catch (Exception e) {
                return false;
            }
        }
        return ugf.m(dim, "Measures");
    }


    @Override
    public nob c(ynb tree) throws Exception {
        if (isDaxQueryMode()) {
            if (daxParams == null) {
                daxParams = new dte();
            }
            daxParams.a(H);
            return daxParams.c(tree);
        } else {
            nob tx = super.c(tree);
            if (error != null) {
                throw error;
            } else {
                return tx;
            }
        }

    }

    private boolean isPushable(Expression comp, dob helper) {
        if (comp instanceof brb) {
            return a((brb)comp, helper);
        } else if (comp instanceof BinaryExpression) {
            BinaryExpression bin = (BinaryExpression)comp;
            return isPushable(bin.c(),helper) && isPushable(bin.d(),helper);
        } else if (comp instanceof BinaryExpressionNode) {
            BinaryExpressionNode condition = (BinaryExpressionNode)comp;
            return isPushable(condition.e(), helper) && isPushable(condition.f(), helper);
        } else {
            return true;
        }
    }

    @Override
    protected boolean a(brb ref, dob helper) {
        if (ref instanceof FunctionCall) {
            ObjectList args = ((FunctionCall)ref).o();
            for (int i=0; i<args.size();i++) {
                Expression arg = (Expression)args.get(i);

                if ( arg instanceof BinaryExpression || (arg instanceof BinaryExpressionNode && !isPushable(arg, helper)) )  {
                    return false;
                }
                if(arg instanceof brb && !a((brb)arg, helper)) {
                    return false;
                }
            }
            
            // only functions listed as server side functions are pushed down
            String[] srvFunc=(String[])H.a(dnb.ServerSideFunctions);
            for (String fn:srvFunc) {
                if (ugf.m(ref.c(), fn))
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
    protected boolean a(JoinClause join, dob helper) {
        jpb type = join.a();
        if( this.error == null ){
            if( join.c() !=null && join.c().p() ){
                return false;
            }else if( type == jpb.INNER ||
                    type == jpb.LEFT ||
                    type == jpb.CROSS){
                if( join.d() != null ){
                    return validateJoinCriteria(join.d());
                }
            }else{
                this.error = ErrorFactory.a(new ErrorInfo(ErrorCategory.SQL,
                        393220, "Invalid join used. Only LEFT, RIGHT, INNER, and CROSS joins are supported."));
                return false;
            }
        }else{
            return false;
        }
        return true;
    }

    @Override
    protected boolean a(ResultColumn rc, dob nodeHelper) {
        // functions are accepted only when they are aggregates
            Expression ref = rc.c();
            if (ref instanceof FunctionCall) {
               return MdxBuilder.isAggregate((FunctionCall)ref);
            }
            else {
                return true;
            }
    }

    // only attribute references are accepted
    @Override
    protected boolean c(Expression condition, dob helper) {    
        if (condition instanceof AttributeRef) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected boolean a(Condition condition, dob helper) {
        if (condition instanceof BinaryExpressionNode) {
            BinaryExpressionNode predicate = (BinaryExpressionNode)condition;

            if (predicate.e() instanceof FunctionCall) {
                FunctionCall agg = (FunctionCall)predicate.e();
                if (ugf.m(agg.c(),"COUNT" ) ) 
                {
                    for (Expression o : agg.o()) {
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
    protected boolean a(Expression condition,dob helper) {

        if(checked==false){
        try {
            
            daxSource.buildFilter(new ArrayList());
            for (int i = 0; i < daxSource.unsupportedNodes.size(); i++) {
                a(hqb.Partial);
                visitCondition(daxSource.unsupportedNodes.get(i), rpb.Where);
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
    protected void visitCondition(Expression condition, rpb where) {
        if (condition==null) {
            return;
        }
        else if (condition instanceof BinaryExpression) {
            BinaryExpression parentCondition = (BinaryExpression)condition;
            visitCondition(parentCondition.c(), where);
            visitCondition(parentCondition.d(), where);
        }
        else if (condition instanceof NegatedFilter) {
            visitCondition(((NegatedFilter)condition).c(), where);
        }
        else if (condition instanceof BinaryExpressionNode) {
            if (condition instanceof BinaryConditionReference && ((BinaryConditionReference)condition).c()!=null ) {
                BinaryConditionReference st = (BinaryConditionReference) condition;
                Object obj = st.f();
                a(obj,where);
            }
            else {
                BinaryExpressionNode cond = (BinaryExpressionNode)condition;
                a((Object) cond, where);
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
        xtb f, f2;
        boolean valid = true;
        if( this.error == null ){
            if( criteria instanceof BinaryExpression ){
                BinaryExpression comp = (BinaryExpression)criteria;
                if( comp.e() != LogicalOperator.And ){
                    //criteria used for joins must be combined using AND.
                    this.error = ErrorFactory.a(new ErrorInfo(ErrorCategory.SQL,
                            393220, "ON criteria for joins must be combined with an AND."));
                    valid = false;
                }else{
                    valid = this.validateJoinCriteria( comp.c() );
                    if( valid ){
                        valid = this.validateJoinCriteria( comp.d() );
                    }
                }
            }else if( criteria instanceof NegatedFilter ){
                //NOT is not supported for joins.
                this.error = ErrorFactory.a(new ErrorInfo(ErrorCategory.SQL,
                        393220, "ON criteria for joins may not be done on a NOT condition."));
                valid = false;
            }else if(criteria instanceof FunctionCall){
                //functions are not supported in joins.
                this.error = ErrorFactory.a(new ErrorInfo(ErrorCategory.SQL,
                        393220, "ON criteria for joins may not include a formula."));
                valid = false;
            }else if( criteria instanceof BinaryExpressionNode ){
                BinaryExpressionNode comp = (BinaryExpressionNode)criteria;

                if( comp.k() != ComparisonOperator.EQUAL ){
                    //only = supported for joins
                    this.error = ErrorFactory.a(new ErrorInfo(ErrorCategory.SQL,
                            393220, "ON criteria for joins must be done with an '='."));
                    valid = false;
                }else if( comp.e() instanceof AttributeRef && comp.f() instanceof AttributeRef ){
                    AttributeRef c1 = (AttributeRef)comp.e();
                    AttributeRef c2 = (AttributeRef)comp.f();
                    try{
                        f = this.query.a(c1.f());
                        f2 = this.query.a(c2.f());
                        DimensionIndex hier1 = AccessChecker.b(this.H, f.a(), f.b(), f.c());
                        DimensionIndex hier2 = AccessChecker.b(this.H, f2.a(), f2.b(), f2.c());
                        MemberProperties cp1 = hier1.a(c1.c());
                        MemberProperties cp2 = hier2.a(c2.c());
                        if( !"CDATA_REFERENCE".equals(cp1.a("other:leveluniquename")) ){
                            this.error = ErrorFactory.a(new ErrorInfo(ErrorCategory.SQL,
                                    393220, "ON criteria for joins must use the special join columns."));
                            valid = false;
                        }else if( !"CDATA_REFERENCE".equals(cp2.a("other:leveluniquename")) ){
                            this.error = ErrorFactory.a(new ErrorInfo(ErrorCategory.SQL,
                                    393220, "ON criteria for joins must use the special join columns."));
                            valid = false;
                        }
                    }catch( jse ex ){
                        this.error = ex;
                        valid = false;
                    }
                }else{
                    this.error = ErrorFactory.a(new ErrorInfo(ErrorCategory.SQL,
                                393220, "ON criteria for joins must use the special join columns."));
                    valid = false;
                }

            }
        }else{
            valid = false;
        }
        return valid;
    }

    @Override
    protected boolean c(Expression expr) {
        // not when the query selects measures only
        return !isMeasuresOnly((Statement2)query);
    }
    @Override
    protected boolean b(Expression expr) {
        // not when the query selects measures only
        if (isMeasuresOnly((Statement2)query)) {
            return false;
        }
        return super.b(expr);
    }
    protected MdxBuilder createDaxSource(NestedStatement query) {
        return new MdxBuilder(query, H, new ArrayList());
    }

    @Override
    protected nob a(NestedStatement query) {
        this.query = query;
        this.daxSource = createDaxSource(query);
        return super.a(query);
    }

    @Override
    protected Object a(BinaryExpressionNode condition, xtb t, String op) throws jse {
       return null;
    }

}
