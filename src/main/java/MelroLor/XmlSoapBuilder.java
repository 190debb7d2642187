package MelroLor;

import java.util.Hashtable;
import java.util.Map;

/*
 * XML pieces of XMLA requests.
 */
public final class XmlSoapBuilder {

	private XmlSoapBuilder() {
	}

	// <RestrictionList><NAME>value</NAME>...</RestrictionList>, values XML-escaped.
	public static String buildRestrictions(Hashtable<String, String> restrictions) {
		StringBuilder xml = new StringBuilder("<RestrictionList>");
		for (Map.Entry<String, String> e : restrictions.entrySet())
			xml.append('<').append(e.getKey()).append('>').append(StringUtils.escapeXml(e.getValue())).append("</").append(e.getKey()).append('>');
		return xml.append("</RestrictionList>").toString();
	}
}
