package MelroLor;

/*
 * A script function over a list of values.
 */
public abstract class ValuesFunctionBase {

	public abstract String evaluate(String[] parameters) throws OlapException;
}
