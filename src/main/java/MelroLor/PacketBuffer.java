package MelroLor;

import java.io.ByteArrayOutputStream;

/*
 * Builds one MySQL packet: a 4-byte header (24-bit little-endian payload length, sequence id),
 * then the payload, with the protocol's little-endian and length-encoded integers.
 */
class PacketBuffer extends ByteArrayOutputStream {

	PacketBuffer() {
	}

	PacketBuffer(int size) {
		super(size);
	}

	void begin(byte sequence) {
		reset();
		write(0);
		write(0);
		write(0);
		write(sequence);
	}

	void writeInt2(int value) {
		write(value);
		write(value >> 8);
	}

	void writeInt4(int value) {
		writeInt2(value);
		writeInt2(value >> 16);
	}

	void writeLenInt(long value) {
		if (value < 251) {
			write((int) value);
		} else if (value < 0x10000) {
			write(0xFC);
			writeInt2((int) value);
		} else if (value < 0x1000000) {
			write(0xFD);
			writeInt2((int) value);
			write((int) (value >> 16));
		} else {
			write(0xFE);
			writeInt4((int) value);
			writeInt4((int) (value >> 32));
		}
	}

	void writeLenBytes(byte[] bytes) {
		writeLenInt(bytes.length);
		write(bytes, 0, bytes.length);
	}

	// The packet with its payload length filled in.
	byte[] toPacket() {
		byte[] packet = toByteArray();
		int length = packet.length - 4;
		packet[0] = (byte) length;
		packet[1] = (byte) (length >> 8);
		packet[2] = (byte) (length >> 16);
		return packet;
	}
}
