/*
 * Models a length-prefixed frame: a 4-byte total length, a header-word count, flags, a 16-bit
 * sequence, an optional extended header, an optional typed body and a trailing payload. parse
 * takes one complete frame off a ReadableBuffer. The byte-array constructor decodes it, with
 * readBody choosing a Body subclass by type code. toBytes writes the same layout back.
 */
package MelroLor;

public class Frame {
	private int headerWords;
	private int flags = 0;
	private int sequence;
	private int version;
	private byte[] extendedHeader;
	private Body body;
	private ChannelWindowState windowState;
	private WindowFrame windowFrame;
	private byte[] payload;
	private Attachment attachment;
	private int resultCount = 0;

	
	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int value) {
		resultCount = value;
	}
	
	public int getSequence() {
		return sequence;
	}

	public byte[] getPayload() {
		return payload;
	}

	public Body getBody() {
		return body;
	}
	
	public long getBodyTime()
	{
		// Returns 0 when no body has been set or parsed.
		if (body == null)
			return 0;
		else
			return body.getTimestamp();
	}

	public Frame() {

	}

	public void setFlags(int newFlags) {
		flags = newFlags;
	}
	
	public void setBody(Body value) {
		this.body = value;
	}

	public void setSequence(int value) {
		this.sequence = value;
	}

	public void setPayload(byte[] value) {
		this.payload = value;
	}

	public void setWindowState(ChannelWindowState windowState) {
		this.windowState = windowState;
	}

	public void setAttachment(Attachment value) {
		this.attachment = value;
	}
	
	public void setWindowFrame(WindowFrame value) {
		this.windowFrame = value;
	}

	public Frame(byte[] packet) {
		ProtoWriter buffer = new ProtoWriter(packet);
		this.version = buffer.readInt();
		this.headerWords = (buffer.readByte() & 0xFF);
		this.flags = (buffer.readByte() & 0x000000FF);
		this.sequence = (buffer.readShort() & 0xFFFF);		
		// The header size in bytes is headerWords times 4, of which the first 8 are fixed; e.g. a
		// count of 5 leaves a 12-byte extended header.
		int extendedLength = this.headerWords * 4 - 8;
		if (extendedLength < 0 || extendedLength > buffer.remaining()) {
			throw new ContentException(601,
					"Malformed frame; invalid header length.");
		}
		this.extendedHeader = buffer.readBytes(extendedLength);
		// A body is read only when bytes remain after the header, and whatever it leaves becomes
		// the payload, which may be empty.
		if (buffer.remaining() > 0) {
			this.body = this.readBody(buffer);
		}
		this.payload = buffer.readBytes(buffer.limit - buffer.position);
	}

	public byte[] toBytes() {
		ProtoWriter buffer = new ProtoWriter();
		// Placeholder for the total length, overwritten once the whole frame has been written.
		buffer.writeInt(0);
	
		int headerLength = 8;
		if (this.extendedHeader != null) {
			headerLength += this.extendedHeader.length;
		}
		// The fixed 8 bytes plus the extended header are counted in 4-byte words, e.g. a 12-byte
		// extended header gives 5, and the count must fit its single byte.
		this.headerWords = headerLength / 4;
		if (this.headerWords > 0xFF) {
			throw new ContentException(601,
					"Malformed frame; extended header is to large.");
		}

		buffer.writeByte(this.headerWords);
		buffer.writeByte(this.flags);
		buffer.writeShort(this.sequence & 0xFFFF);
		if (this.extendedHeader != null) {
			buffer.writeBytes(this.extendedHeader);
		}
		if (this.body != null) {
			buffer.writeBytes(this.body.serialize());
		}
		if (this.payload != null) {
			buffer.writeBytes(this.payload);
		}

		buffer.writeIntAt(0, buffer.limit);
		return buffer.toByteArray();
	}

	public static Frame parse(ReadableBuffer buffer) {

		// Returns null and consumes nothing until first the fixed header and then the full frame
		// are available, so the caller can retry after more data arrives.
		if (buffer.available() < 8) {
			return null;
		}

		// Peek at the start of the buffer.
		byte[] staticHeader = buffer.peek(0, 4);

		// If the buffer has space of the static header then read the length of
		// the frame.
		int length = ByteUtils.readInt(staticHeader, 0, 4);

		if (length < 8) {
			throw new ContentException(601,
					"Malformed frame; invalid frame length.");
		}

		if (buffer.available() < length) {
			return null;
		}

		// The frame is decoded before its bytes are discarded, so a decoding exception leaves the
		// buffer untouched.
		Frame frame = new Frame(buffer.peek(0, length));
		buffer.discard(0, length);

		return frame;
	}

	private Body readBody(ProtoWriter buffer) {
		Body body = new Body();
		body.readFrom(buffer);
		long type = body.getHeader().getType();

		Body packet;

		// Known type codes map to specific Body subclasses initialised from the generic body; any
		// other code returns the generic body as read.
		if (type == 16) {
			packet = new OpenBody();
		} else if (type == 17) {
			packet = new BeginBody();
		} else if (type == 18) {
			packet = new AttachBody();
		} else if (type == 19) {
			packet = new FlowBody();
		} else if (type == 20) {
			packet = new TransferBody();
		} else if (type == 21) {
			packet = new DispositionBody();
		} else if (type == 22) {
			packet = new DetachBody();
		} else if (type == 23) {
			packet = new EndBody();
		} else if (type == 24) {
			packet = new CloseBody();
		} else if (type == 68) {
			packet = new SaslOutcomeBody();
		} else if (type == 65) {
			packet = new SaslInitBody();
		}else if( type == 64){
			packet = new SaslMechanismsBody();
		}else {
			return body;
		}

		packet.initFrom(body);
		return packet;
	}
}
