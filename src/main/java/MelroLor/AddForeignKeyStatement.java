package MelroLor;

public class AddForeignKeyStatement extends BaseStatement {
  private final ObjectList<ColumnReference> localColumns;
  private final Formatter sourceQuery;
  private final ObjectList<ColumnReference> referencedColumns;

  public AddForeignKeyStatement(ObjectList<ColumnReference> localColumns, Formatter sourceQuery, ObjectList<ColumnReference> referencedColumns) {
    super(StatementType.ADD_FOREIGN_KEY, new ObjectList<StatementOption>(), false, false, false);
    this.localColumns = localColumns;
    this.sourceQuery = sourceQuery;
    this.referencedColumns = referencedColumns;
  }

  public ObjectList<ColumnReference> getLocalColumns() {
    return this.localColumns;
  }

  public Formatter getSourceQuery() {
    return this.sourceQuery;
  }

  public ObjectList<ColumnReference> getReferencedColumns() {
    return this.referencedColumns;
  }
}
