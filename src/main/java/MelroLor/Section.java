package MelroLor;

import java.util.Vector;

/* A section of a record, a byte string: one of a tagged list, or (FirstSection, LastSection) the content of one tagged element. */
class Section {

	public byte[] data = CryptoConfig.EMPTY_BYTES;

	/* Reads the content of the next element, of the given tag. */
	public void read(CompressedStreamReader reader, int tag) {
		data = reader.read(tag);
	}

	/* Reads the element of the given tag as a list of sections into out. */
	public static void readList(CompressedStreamReader reader, int tag, Vector<Section> out) {
		reader.beginStructure(tag);
		while (reader.hasMore()) {
			Section s = new Section();
			s.data = reader.readBytes();
			out.add(s);
		}
		reader.endStructure();
	}
}
