package MelroLor;

import java.util.Arrays;

/*
 * Optional context-tagged field of a DER sequence. An element of another tag
 * (or the end of the block) means the field is absent: it decodes as valid
 * with no value. The decoded content is handed to the sink, when one is given.
 */
class AsnTaggedField extends AsnComponent {

	public byte[] value = CryptoConfig.EMPTY_BYTES;

	private DataSink sink;

	public AsnTaggedField() {
	}

	public AsnTaggedField(DataSink sink) {
		this.sink = sink;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	public void encode(Content out) throws ContentException {
		out.write(Content.element(tag, value));
	}

	@Override
	public int decode(byte[] block, int off) {
		if (off < block.length && (block[off] & 0xFF) == tag)
			return super.decode(block, off);
		valid = true;
		return off;
	}

	@Override
	protected int decodeFields(byte[] block, int off) {
		value = Arrays.copyOfRange(block, off, end);
		if (sink != null)
			sink.onData(block, off, end - off);
		return finishDecoding(block, end);
	}
}
