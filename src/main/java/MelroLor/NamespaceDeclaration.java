package MelroLor;

/*
 * Builds the xmlns attribute of one namespace prefix.
 */
public class NamespaceDeclaration {
	public String declaration;

	public void set(String prefix, String uri) {
		declaration = "xmlns:" + prefix + "=\"" + StringUtils.escapeXml(uri) + "\"";
	}
}
