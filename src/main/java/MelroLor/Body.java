package MelroLor;

/*
 * The body of an AMQP 1.0 frame: a described type, i.e. 0x00, a descriptor and a value
 * (for a performative, the list of its fields; AMQP 1.0 part 1, section 1.2).
 * The encoded bytes are kept as read, and written back unchanged.
 */
public class Body {
	private BodyHeader header;
	private byte[] encoded = new byte[0];
	private long timestamp = System.currentTimeMillis();

	public Body() {
	}

	// Reads one described type from the buffer's position; the rest (a transfer's payload) stays.
	public void readFrom(ProtoWriter buffer) {
		int start = buffer.position;
		if (buffer.readByte() != 0) {
			throw new ContentException(601, "Malformed frame; the body is not a described type.");
		}
		int code = buffer.readByte() & 0xFF;
		long type = -1;
		if (code == 0x53) {
			type = buffer.readByte() & 0xFF;
		} else if (code == 0x80) {
			type = ((long) buffer.readInt() << 32) | (buffer.readInt() & 0xFFFFFFFFL);
		} else if (code == 0x44) {
			type = 0;
		} else {
			buffer.position--;
			skipValue(buffer);
		}
		skipValue(buffer);
		header = new BodyHeader(type);
		int end = buffer.position;
		buffer.position = start;
		encoded = buffer.readBytes(end - start);
		timestamp = System.currentTimeMillis();
	}

	// Skips one encoded value; the constructor's high nibble gives the width of its size field.
	private static void skipValue(ProtoWriter buffer) {
		int code = buffer.readByte() & 0xFF;
		if (code == 0) {
			skipValue(buffer);
			skipValue(buffer);
			return;
		}
		int kind = code >> 4;
		int size;
		if (kind < 4) {
			throw new ContentException(601, "Malformed frame; unknown type code " + code + ".");
		} else if (kind <= 9) {
			size = kind == 4 ? 0 : 1 << (kind - 5);
		} else if ((kind & 1) == 0) {
			size = buffer.readByte() & 0xFF;
		} else {
			size = buffer.readInt();
		}
		buffer.readBytes(size);
	}

	public BodyHeader getHeader() {
		return header;
	}

	// Takes over a body read as a plain Body.
	public void initFrom(Body other) {
		header = other.header;
		encoded = other.encoded;
		timestamp = other.timestamp;
	}

	public byte[] serialize() {
		return encoded;
	}

	// The time the body was read, in milliseconds.
	public long getTimestamp() {
		return timestamp;
	}
}
