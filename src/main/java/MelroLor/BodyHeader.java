package MelroLor;

/*
 * The descriptor of an AMQP 1.0 body: the numeric code of the performative (0x10 open ... 0x18 close,
 * 0x40 sasl-mechanisms ...), or -1 for a symbolic descriptor.
 */
public class BodyHeader {
	private final long type;

	public BodyHeader(long type) {
		this.type = type;
	}

	public long getType() {
		return type;
	}
}
