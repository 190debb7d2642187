package MelroLor;

/*
 * What one step of the WHERE walk found: whether it is a condition taken up, and
 * the level condition with its level's name; (found, true) marks a condition on
 * the SAPVARIABLES table, which is not a level condition.
 */
public class VariableResult {
	boolean found;
	SapVariable variable;
	String variableName;

	public VariableResult(boolean found, SapVariable variable, String variableName) {
		this.found = found;
		this.variable = variable;
		this.variableName = variableName;
	}

	public VariableResult(boolean found, boolean variablesTable) {
		this.found = found;
	}
}
