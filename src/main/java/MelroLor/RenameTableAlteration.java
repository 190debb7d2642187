package MelroLor;

/*
 * ALTER TABLE ... RENAME TO new name.
 */
public class RenameTableAlteration extends TableAlteration {

	private final Formatter newTableName;

	public RenameTableAlteration(Formatter newTableName) {
		this.newTableName = newTableName;
	}

	@Override
	public AlterationKind getKind() {
		return AlterationKind.RENAME_TABLE;
	}

	public Formatter getNewTableName() {
		return newTableName;
	}
}
