package MelroLor;

public class ImportTagHandler extends BlockTag {
	static final ExtensionSpec IMPORT_SPEC = new ExtensionSpec("import", "rsb:import", "api:import", "arc:import");

	public ImportTagHandler(ElementNode node) throws BuildException {
		super(node);
	}
}
