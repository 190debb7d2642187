package MelroLor;

/*
 * Base of a DER element (X.690): decode() checks the tag and the length,
 * then hands the content to decodeFields(), which ends with finishDecoding().
 */
abstract class AsnComponent {

	int tag;

	/* true when the last decode read a whole, well-formed element */
	boolean valid;

	/* end of the content of the element being decoded */
	int end;

	public abstract void encode(Content out) throws ContentException;

	/* Decodes the fields of the content starting at off; returns the offset reached. */
	protected abstract int decodeFields(byte[] block, int off);

	public int decode(byte[] block, int off) {
		valid = false;
		if (off + 2 > block.length || (block[off] & 0xFF) != tag)
			return off;
		int p = off + 2;
		long len = block[off + 1] & 0xFF;
		if (len > 0x80) {
			int n = (int) len - 0x80;
			if (n > 4 || p + n > block.length)
				return off;
			for (len = 0; n > 0; n--)
				len = (len << 8) | (block[p++] & 0xFF);
		} else if (len == 0x80) {
			return off;
		}
		if (len > block.length - p)
			return off;
		end = p + (int) len;
		return decodeFields(java.util.Arrays.copyOf(block, end), p);
	}

	/* The element is valid when its fields used its content exactly. */
	int finishDecoding(byte[] block, int off) {
		valid = off == end;
		return off;
	}
}
