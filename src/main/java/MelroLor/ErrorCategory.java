package MelroLor;

public enum ErrorCategory {
	SQL, DATA_SOURCE, METADATA, OAUTH, HTTP
}
