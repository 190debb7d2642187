package MelroLor;

/*
 * How a query is evaluated: all by the source, partly on the client, or all on the client.
 */
public enum EvaluationMode {
	Full, Partial, Local
}
