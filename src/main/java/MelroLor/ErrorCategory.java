package MelroLor;

public enum ErrorCategory {
	SQL
}
