package MelroLor;

import java.util.Vector;

/* One section of a tagged list of sections; each is a byte string. */
class Section {

	public byte[] data = CryptoConfig.EMPTY_BYTES;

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
