package MelroLor;

import java.nio.ByteBuffer;

/*
 * QUIC variable-length integers (RFC 9000, section 16) over a ByteBuffer: the two high bits of
 * the first byte give the length, 1, 2, 4 or 8 bytes.
 */
class FrameBuffer {
	private final ByteBuffer buffer;

	public FrameBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public long readVarLong() {
		int first = buffer.get() & 0xFF;
		long value = first & 0x3F;
		for (int i = (1 << (first >> 6)) - 1; i > 0; i--) {
			value = value << 8 | buffer.get() & 0xFF;
		}
		return value;
	}

	public void writeVarInt(int value) {
		writeVarLong(value);
	}

	public void writeVarLong(long value) {
		if (value < 0 || value >= 1L << 62) {
			throw new IllegalArgumentException("Value out of the varint range: " + value);
		} else if (value < 0x40) {
			buffer.put((byte) value);
		} else if (value < 0x4000) {
			buffer.putShort((short) (value | 0x4000));
		} else if (value < 0x40000000) {
			buffer.putInt((int) (value | 0x80000000L));
		} else {
			buffer.putLong(value | 0xC000000000000000L);
		}
	}
}
