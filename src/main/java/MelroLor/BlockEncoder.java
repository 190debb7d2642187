package MelroLor;

import java.io.ByteArrayOutputStream;

/*
 * Raw DEFLATE (RFC 1951) encoder in its plainest form: the input is cut into
 * stored blocks (BTYPE 00) of blockSize KB (at most 65535 bytes), written with
 * a BitBuffer in DEFLATE bit order; each finished block goes to the callback.
 */
class BlockEncoder {

	private BitBuffer bits;

	private int blockLength;

	private EncoderCallback callback;

	private ByteArrayOutputStream pending;

	/* bits: the bit writer to use, or null for a new one; bufferSize: expected input size */
	public BlockEncoder(BitBuffer bits, int blockSize, EncoderCallback callback, int bufferSize) {
		this.bits = bits != null ? bits : new BitBuffer();
		this.blockLength = Math.max(1, Math.min(blockSize * 1024, 65535));
		this.callback = callback;
		this.pending = new ByteArrayOutputStream(Math.min(Math.max(bufferSize, 0), blockLength));
	}

	public void write(int b) {
		pending.write(b);
		if (pending.size() >= blockLength)
			writeBlock(false);
	}

	/* Writes what is pending as the final block. */
	public void finish() {
		writeBlock(true);
	}

	private void writeBlock(boolean last) {
		byte[] data = pending.toByteArray();
		pending.reset();
		bits.writeBits(last ? 1 : 0, 1);
		bits.writeBits(0, 2);
		bits.flushBits();
		bits.writeBits(data.length, 16);
		bits.writeBits(~data.length & 0xFFFF, 16);
		for (byte d : data)
			bits.writeBits(d & 0xFF, 8);
		bits.flushBits();
		byte[] out = new byte[data.length + 5];
		int n = bits.read(out, 0, out.length);
		callback.onEncoded(out, 0, n);
	}
}
