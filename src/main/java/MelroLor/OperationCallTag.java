package MelroLor;

public class OperationCallTag extends BlockTag {
	public OperationCallTag(ElementNode node) throws BuildException {
		super(node);
	}
}
