package MelroLor;

import java.util.List;

/*
 * Finds the conditions of an implicit join (NATURAL, comma, INNER).
 */
class JoinConditionResolver {

	JoinConditionResolver(BaseRewriter parent, List<Exception> errors) {
	}
}
