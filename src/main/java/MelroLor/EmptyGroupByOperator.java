/*
 * Join visitor for the EmptyGroupBy mode: it claims inner-joinable nested statements with exactly
 * one child and hands them to a GroupByBuilder.
 */
package MelroLor;

import java.util.List;

public final class EmptyGroupByOperator extends JoinVisitor
{
	public EmptyGroupByOperator(Context context, List<Exception> errors) {
		super(JoinMode.EmptyGroupBy, context, errors);
	}

	@Override
	public void apply(SqlStatement statement, Options options) {		
		new GroupByBuilder(null, this.errors).build(statement, this.context, options);	
	}

	@Override
	protected boolean accepts(SqlStatement statement) {
		// A null children list is rejected before its size is read.
		return (isInnerJoinable(statement) && ((NestedStatement)statement).getChildren() != null && ((NestedStatement)statement).getChildren().size() == 1);
	}
}
