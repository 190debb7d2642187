/*
 * Holds a query cursor's position counters together with its filter, sort and grouping sub-states.
 * The constructor creates the three sub-state objects before calling reset, which depends on them
 * being non-null.
 */
package MelroLor;

//cursor state class.
public class QueryCursorState implements java.lang.Cloneable
{
    // cursor position
    private long cursorPosition;
    private long fetchCount;
    private long lastFetchMark;
    private long totalRowCount;
    private long lastKnownPosition;
    private long skipCount;
    // filter state
    private FilterState filterState;
    // cursor state
    private int currentState;
    // sorting state
    private ColumnListState sortState;
    // grouping state
    private ColumnListState groupState;

    public QueryCursorState()
    {
        sortState = new ColumnListState();
        filterState = new FilterState();
        groupState = new ColumnListState();
        reset();
    }

    public void reset()
    {
        cursorPosition = 0;
        fetchCount = 0;
        // -1 marks lastFetchMark, lastKnownPosition and currentState as not yet set, while the
        // counters start at 0.
        lastFetchMark = -1;
        totalRowCount = 0;
        lastKnownPosition = -1;
        skipCount = 0;
        currentState = -1;
        filterState.reset();
        sortState.clear();
        groupState.clear();
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // Object.clone copies fields shallowly, so the copy shares filterState, sortState and
        // groupState with the original, and a reset on either clears those shared objects for
        // both.
        return super.clone();
    }
}
