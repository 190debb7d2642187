package MelroLor;

public enum ErrorCategory {
	SQL, DATA_SOURCE
}
