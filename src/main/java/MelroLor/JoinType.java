package MelroLor;

public enum JoinType {
	INNER, LEFT, CROSS, NATURAL, COMMA
}
