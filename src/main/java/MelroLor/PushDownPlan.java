package MelroLor;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * The push-down plan of a query: how it is evaluated, and the nodes left for
 * local (client-side) evaluation with the clause each belongs to.
 */
public class PushDownPlan {

	public EvaluationMode mode = EvaluationMode.Full;
	public final Map<Object, QueryClause> local = new LinkedHashMap<Object, QueryClause>();
}
