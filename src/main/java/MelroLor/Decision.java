package MelroLor;

/* The answer of a DecisionHandler. */
enum Decision {
	YES
}
