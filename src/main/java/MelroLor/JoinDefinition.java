/*
 * Groups a source and a target table reference with lists of columns and join conditions; tables
 * can be set through setters or the public fields directly.
 */
package MelroLor;

import java.util.ArrayList;

/**
 * A source and a target table with the columns and joins between them.
 */
class JoinDefinition {
    public TableReference sourceTable = null;
    public TableReference targetTable = null;

    private ArrayList<ColumnReference> columns = new ArrayList<ColumnReference>();
    private ArrayList<JoinCondition> joins = new ArrayList<JoinCondition>();

    public void setSourceTable(TableReference table) {
        sourceTable = table;
    }

    public void setTargetTable(TableReference table) {
        targetTable = table;
    }

    public void addColumn(ColumnReference column) {
        columns.add(column);
    }

    /**
     * Returns the live list rather than a copy, and no other method here adds joins, so callers
     * fill it through this reference.
     */
    public ArrayList<JoinCondition> getJoins() {
        return joins;
    }

}
