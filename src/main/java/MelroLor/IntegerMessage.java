package MelroLor;

/**
 * Message carrying a single integer value.
 *
 */
class IntegerMessage extends BaseMessage {
	private int intValue = 0;

	public void setIntValue(int value) {
		intValue = value;
	}

	public int getIntValue() {
		return intValue;
	}

	@Override
	public byte[] serialize() {
		ProtoWriter writer = new ProtoWriter();
		writer.writeInt(intValue);
		setType(3);
		setPayload(writer.toByteArray());
		return super.serialize();
	}

	@Override
	public void deserialize(byte[] data) {
		super.deserialize(data);
		intValue = new ProtoWriter(getPayload()).readInt();
	}
}
