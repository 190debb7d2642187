package MelroLor;

/*
 * A QUIC frame (RFC 9000, section 12.4): a variable-length type, then fields of that type.
 * read() gets the fields after the type; write() puts the type and the fields.
 */
abstract class QuicFrame {
	public int type;

	public abstract void read(FrameBuffer r);

	public abstract void write(FrameBuffer w);
}
