package MelroLor;

import java.util.List;

/*
 * Finds the conditions of an implicit join (NATURAL, comma, INNER).
 */
class JoinConditionResolver {

	private final BaseRewriter parent;
	private final List<Exception> errors;

	JoinConditionResolver(BaseRewriter parent, List<Exception> errors) {
		this.parent = parent;
		this.errors = errors;
	}
}
