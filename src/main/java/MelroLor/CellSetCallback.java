package MelroLor;

/*
 * Callbacks of an XMLA cell-set reader: level captions, members, cells, values.
 */
public interface CellSetCallback {

	void onLevelCaptions(String[] levelCaptions, boolean[] firstTupleRow);

	void onMember(String levelCaption, int rowsInTuple, int columnsInTuple, String memberCaption, boolean[] firstTupleRow);

	void onCell(int cellOrdinal, boolean[] firstTupleRow);

	void onValue(byte[] value, String humanReadableValueString, long sourceOrdinal, int axisOrTupleOrdinal);

	void onDataMiningModel(int dataMiningModel);
}
