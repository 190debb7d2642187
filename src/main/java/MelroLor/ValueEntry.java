package MelroLor;

import java.util.Vector;

/* One entry of a SEQUENCE of byte strings. */
class ValueEntry {
	public byte[] data = CryptoConfig.EMPTY_BYTES;

	/* Reads the next element, a SEQUENCE, as entries into out. */
	public static void readAll(CompressedStreamReader reader, Vector<ValueEntry> out) {
		reader.beginList();
		while (reader.hasMore()) {
			ValueEntry e = new ValueEntry();
			e.data = reader.readBytes();
			out.add(e);
		}
		reader.endList();
	}
}
