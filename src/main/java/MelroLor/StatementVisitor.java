package MelroLor;

import java.util.List;

/*
 * Runs a rewrite pass on the statements nested in one: its child blocks
 * (subqueries) and the derived table it reads from.
 */
public class StatementVisitor {
	private final BaseRewriter rewriter;
	private final Context context;
	private final Options options;

	public StatementVisitor(BaseRewriter rewriter, List<Exception> errors, Context context, Options options) {
		this.rewriter = rewriter;
		this.context = context;
		this.options = options;
	}

	public void accept(SqlStatement statement) throws Exception {
		if (statement instanceof NestedStatement)
			for (SqlStatement child : ((NestedStatement) statement).getChildren())
				rewriter.visit(child, context, options);
		Formatter table = statement.getTable();
		if (table != null && table.getSubquery() != null && !(statement instanceof NestedStatement && ((NestedStatement) statement).getChildren().contains(table.getSubquery())))
			rewriter.visit(table.getSubquery(), context, options);
	}
}
