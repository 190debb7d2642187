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
    public byte[] c() {
        ProtoWriter writer = new ProtoWriter();
        if (paddingLength > 0) {
            writer.i(paddingLength);
            b(h() | 8);
        }
        writer.l(messageId);
        writer.b(payload);
        if (paddingLength > 0) {
            writer.b(new byte[paddingLength]);
        }
        a(5);
        b(writer.g());
        return super.c();
    }

    @Override
    public void a(byte[] data) {
        super.a(data);
        ProtoWriter reader = new ProtoWriter(j());
        int length = f();
        if ((h() & 8) == 8) {
            paddingLength = reader.l() & 0xff;
            length = length - 1 - paddingLength;
        }
        messageId = reader.p();
        payload = reader.o(length - 4);
        attributes = AttributeParser.a(payload, 0, payload.length - paddingLength, parent);
    }
}
