package MelroLor;

import java.util.Arrays;
import java.util.Objects;

/*
 * A BER/DER element: one tag, a definite length, and the content in data. While the flag is set
 * (the default) the tag read must be this record's tag.
 */
class BinaryRecord {
	int tag;
	byte[] data;
	private boolean flag = true;

	protected int decodeFrom(byte[] buffer, int index) {
		int found = buffer[index++] & 0xFF;
		if (flag && found != tag) {
			throw new ContentException(104, "Error decoding data: tag " + found + " where " + tag + " was expected.");
		}
		int length = buffer[index++] & 0xFF;
		if (length >= 0x80) {
			int count = length & 0x7F;
			for (length = 0; count > 0; count--) {
				length = length << 8 | buffer[index++] & 0xFF;
			}
		}
		Objects.checkFromIndexSize(index, length, buffer.length);
		data = Arrays.copyOfRange(buffer, index, index + length);
		return index + length;
	}

	void setFlag(boolean value) {
		flag = value;
	}

	// Decodes the element at the start of bytes.
	void setData(byte[] bytes) {
		decodeFrom(bytes, 0);
	}
}
