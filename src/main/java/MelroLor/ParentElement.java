package MelroLor;

/*
 * A tag that is told about each child statement as the Validator builds it.
 */
public interface ParentElement {
	void addChild(ElementNode child);
}
