package MelroLor;

import java.math.BigInteger;
import java.util.Arrays;

/* DER INTEGER (tag 0x02). */
class AsnIntegerField extends AsnComponent {

	public long value;

	public AsnIntegerField() {
		tag = 0x02;
	}

	@Override
	public void encode(Content out) throws ContentException {
		out.write(Content.element(tag, BigInteger.valueOf(value).toByteArray()));
	}

	@Override
	protected int decodeFields(byte[] block, int off) {
		if (off == end)
			return off;
		value = new BigInteger(Arrays.copyOfRange(block, off, end)).longValue();
		return finishDecoding(block, end);
	}
}
