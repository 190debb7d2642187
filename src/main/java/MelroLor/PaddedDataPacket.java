/*
 * Builds and parses a type-5 message laid out like an HTTP/2 PUSH_PROMISE frame: an optional
 * pad-length byte (flag 0x8), a 32-bit id, a header block and zero padding. On parsing, the header
 * block is decoded through AttributeParser with the HPACK Decoder supplied to the constructor.
 */
package MelroLor;

import com.twitter.hpack.Decoder;
import java.util.Vector;

class PaddedDataPacket extends BaseMessage {
    private int paddingLength = 0;
    private int messageId = 0;
    private byte[] payload = null;
    private Vector attributes = new Vector();
    private Decoder decoder = null;

    public Vector getAttributes() {
        return attributes;
    }

    public boolean isEndHeaders() {
        return (getFlags() & 4) == 4;
    }

    public PaddedDataPacket(Decoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public byte[] serialize() {
        ProtoWriter writer = new ProtoWriter();
        // The pad-length byte is written when padding is requested or the padded flag is already
        // set, and the flag is forced on so the receiver reads that byte.
        if (paddingLength > 0 || (getFlags() & 8) == 8) {
            writer.writeByte(paddingLength);
            setFlags(getFlags() | 8);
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
        int length = getPayloadLength();
        if ((getFlags() & 8) == 8) {
            paddingLength = reader.readByte() & 0xff;
            // Payload length 20 with padding 5 leaves 14 bytes: 4 for the id and 10 for the header
            // block. The trailing padding is never read.
            length = length - 1 - paddingLength;
        }
        messageId = reader.readInt();
        payload = reader.readBytes(length - 4);
        attributes = AttributeParser.decode(payload, 0, payload.length, decoder);
    }
}
