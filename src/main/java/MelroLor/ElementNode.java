package MelroLor;

import java.util.Vector;

/*
 * One XML element of a script: its names, attributes in document order,
 * children, parent, line, and the tag the Validator built for it.
 */
public class ElementNode {
	public Vector<XmlAttribute> attributes = new Vector<>();
	public Object tag;
	public int lineNumber;

	private final String qualifiedName;
	private final ElementNode parent;
	private final Vector<ElementNode> children = new Vector<>();

	public ElementNode(String qualifiedName, ElementNode parent, int lineNumber) {
		this.qualifiedName = qualifiedName;
		this.parent = parent;
		this.lineNumber = lineNumber;
		if (parent != null)
			parent.children.add(this);
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public String getLocalName() {
		return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
	}

	// The prefix of the name, or null when it has none.
	public String getPrefix() {
		int pos = qualifiedName.indexOf(':');
		return pos > 0 ? qualifiedName.substring(0, pos) : null;
	}

	public ElementNode getParent() {
		return parent;
	}

	public Vector<ElementNode> getChildren() {
		return children;
	}

	public void removeChild(ElementNode child) {
		children.remove(child);
	}
}
