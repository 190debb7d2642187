package MelroLor;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/*
 * Text functions of the RSS output.
 */
public class QueryResolver {
	// The namespace given to a prefix that an item uses without declaring it.
	private static final String UNDECLARED = "http://www.feedserver.example/ns?FeedOps/v2/";

	// While set, events are not fired.
	private static volatile boolean suspended;

	public static boolean isSuspended() {
		return suspended;
	}

	public static void setSuspended(boolean value) {
		suspended = value;
	}

	// The RSS writer's call of StringUtils.escapeXml.
	public static String escapeXml(String s) {
		return StringUtils.escapeXml(s);
	}

	public static Enumeration keys(HashMap map) {
		return Collections.enumeration(map.keySet());
	}

	/*
	 * The xmlns attributes for the prefixes the item's attribute names use that are not in
	 * declared yet (rss: is the RSS elements' own). They are added to declared, unless local
	 * (declarations of one element only).
	 */
	public static String namespaceAttributes(Variables item, Hashtable declared, boolean local) {
		Hashtable seen = local ? new Hashtable(declared) : declared;
		NamespaceDeclaration ns = new NamespaceDeclaration();
		StringBuilder result = new StringBuilder();
		for (String name : item.getNames("*")) {
			int pos = name.indexOf(':');
			if (pos <= 0 || name.startsWith("_"))
				continue;
			String prefix = name.substring(0, pos);
			if (prefix.equals("rss") || seen.get(prefix) != null)
				continue;
			String uri = item.getNamespace(prefix);
			ns.set(prefix, uri != null ? uri : UNDECLARED + prefix + "/");
			seen.put(prefix, ns.declaration);
			result.append(" ").append(ns.declaration);
		}
		return result.toString();
	}
}
