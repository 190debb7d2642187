package MelroLor;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * The push-down plan of a query: how it is evaluated, and the nodes left for
 * local (client-side) evaluation with the clause each belongs to.
 */
public class nob {

	public hqb mode = hqb.Full;
	public final Map<Object, rpb> local = new LinkedHashMap<Object, rpb>();
}
