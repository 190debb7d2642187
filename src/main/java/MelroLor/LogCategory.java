package MelroLor;

/* The subject of a connection log message. */
public enum LogCategory {
	METADATA
}
