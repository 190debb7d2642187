/*
 * Forwards only value notifications from a cell-set callback to a ValueSink, passing the source
 * ordinal and the axis-or-tuple ordinal while dropping the value bytes and text; all other
 * callbacks do nothing.
 */
package MelroLor;

class CallbackAdapter implements CellSetCallback
{
    ValueSink sink;
    
    public CallbackAdapter(ValueSink cb)
    {
        sink = cb;
    }
    
    @Override
    public void onLevelCaptions(String[] levelCaptions, boolean[] firstTupleRow)
    {
    }
    
    @Override
    public void onMember(String levelCaption, int rowsInTuple, int columnsInTuple, String memberCaption, boolean[] firstTupleRow)
    {
    }

    @Override
    public void onCell(int cellOrdinal, boolean[] firstTupleRow)
    {
    }

    @Override
    public void onValue(byte[] value, String humanReadableValueString, long sourceOrdinal, int axisOrTupleOrdinal)
    {
        // With a null sink, every value notification becomes a no-op.
        if( sink != null )
        {
            sink.valueReceived(sourceOrdinal, axisOrTupleOrdinal);
        }
    }

    @Override
    public void onDataMiningModel(int dataMiningModel)
    {
    }
}
