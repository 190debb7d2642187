package MelroLor;

import java.util.Vector;

class PaddedDataPacket extends BaseMessage {
    private int paddingLength = 0;
    private int messageId = 0;
    private byte[] payload = null;
    private Vector attributes = new Vector();
    private PacketParent parent = null;

    public Vector getAttributes() {
        return attributes;
    }

    public boolean isCompressed() {
        return (h() & 4) == 4;
    }

    public PaddedDataPacket(PacketParent parent) {
        this.parent = parent;
    }

    @Override
    public byte[] serialize() {
        ProtoWriter writer = new ProtoWriter();
        if (paddingLength > 0 || (h() & 8) == 8) {
            writer.writeByte(paddingLength);
            b(h() | 8);
        }
        writer.writeInt(messageId);
        writer.writeBytes(payload);
        if (paddingLength > 0) {
            writer.writeBytes(new byte[paddingLength]);
        }
        setType(5);
        setPayload(writer.toByteArray());
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] data) {
        super.deserialize(data);
        ProtoWriter reader = new ProtoWriter(getPayload());
        int length = f();
        if ((h() & 8) == 8) {
            paddingLength = reader.readByte() & 0xff;
            length = length - 1 - paddingLength;
        }
        messageId = reader.readInt();
        payload = reader.readBytes(length - 4);
        attributes = AttributeParser.a(payload, 0, payload.length, parent);
    }
}
