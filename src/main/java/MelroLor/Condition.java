package MelroLor;

/*
 * A predicate: a comparison, AND / OR, NOT.
 */
public abstract class Condition extends Expression {
}
