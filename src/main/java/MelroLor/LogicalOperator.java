package MelroLor;

public enum LogicalOperator {
	And, Or
}
