package MelroLor;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

/*
 * Reads the BER tag-length-value records DataWriter writes. Being a
 * DataWriter it also writes them, through the write methods and open(),
 * toByteArray() and close(); the structure and list methods read here.
 * A wrong tag or a truncated element is a ContentException.
 */
class CompressedStreamReader extends DataWriter {

	private byte[] data;

	private int pos;

	/* ends of the open constructed elements */
	private ArrayDeque<Integer> ends = new ArrayDeque<Integer>();

	public CompressedStreamReader() {
		this(CryptoConfig.EMPTY_BYTES);
	}

	public CompressedStreamReader(byte[] data) {
		this.data = data;
	}

	/* Reads the header of an element of the given tag; returns the end of its content. */
	private int header(int tag) {
		if (!hasMore() || peekTag() != tag)
			throw new ContentException(0, "Expected tag " + tag + " at offset " + pos + ".");
		int p = pos + 1;
		int len = p < data.length ? data[p++] & 0xFF : 0;
		if (len > 0x80) {
			int n = len - 0x80;
			// more than 4 length bytes fit no int: -1 keeps the length negative
			for (len = n > 4 ? -1 : 0; n > 0 && p < data.length; n--)
				len = (len << 8) | (data[p++] & 0xFF);
		}
		if (len < 0 || len > limit() - p)
			throw new ContentException(0, "Truncated element at offset " + pos + ".");
		pos = p;
		return p + len;
	}

	private int limit() {
		return ends.isEmpty() ? data.length : ends.peek();
	}

	/* Enters a constructed element of the given tag. */
	public void beginStructure(int tag) {
		ends.push(header(tag));
	}


	/* The content of the next element, which must have the given tag. */
	public byte[] read(int tag) {
		int e = header(tag);
		byte[] b = Arrays.copyOfRange(data, pos, e);
		pos = e;
		return b;
	}

	public boolean hasMore() {
		return pos < limit();
	}

	public int peekTag() {
		return data[pos] & 0xFF;
	}

	public void beginStructure() {
		beginStructure(0x30);
	}

	/* Leaves the innermost constructed element, skipping what is left of it. */
	public void endStructure() {
		pos = ends.pop();
	}

	public void beginList() {
		beginStructure(0x30);
	}

	public void endList() {
		endStructure();
	}

	public byte[] readBytes() {
		return read(0x04);
	}

	public String readString() {
		return new String(read(0x0C), StandardCharsets.UTF_8);
	}

	public int readInt() {
		return new BigInteger(read(0x02)).intValue();
	}
}
