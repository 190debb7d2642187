package MelroLor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * A cursor over the rows of one answer (Request.execute(command, row)): the whole
 * answer is read at once, so the paging settings change nothing.
 */
public class Rowset {
	private MetadataRow[] rows;
	private int position;

	public Rowset(MetadataRow[] rows) {
		this.rows = rows;
	}

	public boolean hasNext() {
		return position < rows.length;
	}

	public MetadataRow current() {
		return rows[position];
	}

	// Writes the current row to the request's output and moves to the next.
	public void moveNext(Request request) throws OlapException {
		StringUtils.copyRow(current(), request.getRow(), true);
		request.commitRow();
		position++;
	}

	// Leaves out the next count data rows; the schema rows stay.
	public void skip(int count) {
		List<MetadataRow> kept = new ArrayList<MetadataRow>(Arrays.asList(rows).subList(0, position));
		for (int i = position; i < rows.length; i++)
			if (!rows[i].isDataRow() || count-- <= 0)
				kept.add(rows[i]);
		rows = kept.toArray(new MetadataRow[0]);
	}

	public void stop() {
		position = rows.length;
	}

	public void setFetchSize(int fetchSize) {
	}

	public void setTimeout(int timeout) {
	}

	public void setPrefetchCount(int prefetchCount) {
	}
}
