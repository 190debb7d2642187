package MelroLor;

import java.util.ArrayList;

/*
 * One result description as ResultBuilder builds it: its start and end tokens,
 * its parts, sections, items, entries and columns in the order given.
 */
public class ResultEntry {

	public Token start;
	public Token end;
	public final ArrayList<Token> parts = new ArrayList<Token>();
	public final ArrayList<Token> sections = new ArrayList<Token>();
	public final ArrayList<Token> items = new ArrayList<Token>();
	public final ArrayList<Token> entries = new ArrayList<Token>();
	public final ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();

	public void start(Token id) {
		start = id;
	}

	public void finish(Token id) {
		end = id;
	}

	public void addPart(Token id) {
		parts.add(id);
	}

	public void addSection(Token id) {
		sections.add(id);
	}

	public void addItem(Token id) {
		items.add(id);
	}

	public void addEntry(Token id) {
		entries.add(id);
	}

	public void addColumn(ColumnInfo column) {
		columns.add(column);
	}
}
