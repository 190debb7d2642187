package MelroLor;

import java.util.Arrays;
import java.util.Objects;

/*
 * A big-endian byte buffer: bytes are written at limit and read from position up to limit.
 */
public class ProtoWriter {
	public int limit;
	public int position;
	private byte[] data;

	public ProtoWriter() {
		data = new byte[64];
	}

	public ProtoWriter(byte[] bytes) {
		data = bytes;
		limit = bytes.length;
	}

	public int remaining() {
		return limit - position;
	}

	public byte readByte() {
		Objects.checkIndex(position, limit);
		return data[position++];
	}

	public short readShort() {
		return (short) ((readByte() & 0xFF) << 8 | readByte() & 0xFF);
	}

	public int readInt() {
		return readShort() << 16 | readShort() & 0xFFFF;
	}

	public byte[] readBytes(int count) {
		Objects.checkFromIndexSize(position, count, limit);
		position += count;
		return Arrays.copyOfRange(data, position - count, position);
	}

	public void writeByte(int value) {
		if (limit == data.length) {
			data = Arrays.copyOf(data, data.length * 2 + 1);
		}
		data[limit++] = (byte) value;
	}

	public void writeShort(int value) {
		writeByte(value >> 8);
		writeByte(value);
	}

	public void writeInt(int value) {
		writeShort(value >> 16);
		writeShort(value);
	}

	public void writeBytes(byte[] bytes) {
		for (byte b : bytes) {
			writeByte(b);
		}
	}

	// Overwrites four bytes at pos with value, big-endian.
	public void writeIntAt(int pos, int value) {
		for (int i = 3; i >= 0; i--, value >>= 8) {
			data[pos + i] = (byte) value;
		}
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(data, limit);
	}
}
