package MelroLor;

import java.util.List;

/*
 * Builds the grouping of a block with one child. What it changes is not known: the
 * statement is left unchanged.
 */
class GroupByBuilder {

	GroupByBuilder(BaseRewriter parent, List<Exception> errors) {
	}

	void build(SqlStatement statement, Context context, Options options) {
	}
}
