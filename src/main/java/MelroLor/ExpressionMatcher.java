package MelroLor;

/*
 * Finds expressions a rewrite replaces, and gives their replacement.
 */
public interface ExpressionMatcher {
	boolean matches(Expression left, Expression right);

	Expression replace(Expression left, Expression right);
}
