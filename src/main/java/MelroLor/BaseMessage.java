package MelroLor;

/*
 * An HTTP/2 frame (RFC 9113, section 4.1): a 9-byte header (24-bit payload length, type, flags,
 * a reserved bit and a 31-bit stream id), then the payload.
 */
abstract class BaseMessage {
	private int type;
	private int flags;
	private int streamId;
	private byte[] payload = new byte[0];

	int getFlags() {
		return flags;
	}

	void setFlags(int value) {
		flags = value;
	}

	int getPayloadLength() {
		return payload.length;
	}

	public void setType(int value) {
		type = value;
	}

	public int getStreamId() {
		return streamId;
	}

	public void setStreamId(int value) {
		streamId = value;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] value) {
		payload = value;
	}

	public byte[] serialize() {
		ProtoWriter writer = new ProtoWriter();
		writer.writeByte(payload.length >> 16);
		writer.writeShort(payload.length);
		writer.writeByte(type);
		writer.writeByte(flags);
		writer.writeInt(streamId & 0x7FFFFFFF);
		writer.writeBytes(payload);
		return writer.toByteArray();
	}

	public void deserialize(byte[] data) {
		ProtoWriter reader = new ProtoWriter(data);
		int length = (reader.readByte() & 0xFF) << 16 | reader.readShort() & 0xFFFF;
		type = reader.readByte() & 0xFF;
		flags = reader.readByte() & 0xFF;
		streamId = reader.readInt() & 0x7FFFFFFF;
		payload = reader.readBytes(length);
	}
}
