package MelroLor;

/*
 * Looks for contradictory criteria in a request. What it does with them is
 * not known: the request is left unchanged.
 */
class CriteriaAnalyzer {

	void analyze(RequestHolder request) throws Exception {
	}
}
