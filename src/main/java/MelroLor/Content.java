package MelroLor;

import java.io.ByteArrayOutputStream;

/*
 * Growable DER output: bytes are written in order, then wrap(tag) puts the
 * tag and the DER length (X.690 8.1.3) in front of what was written.
 */
class Content {

	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void write(byte[] data) {
		out.writeBytes(data);
	}

	public void wrap(int tag) {
		byte[] body = out.toByteArray();
		int n = 0;
		for (int len = body.length; len > 0; len >>>= 8)
			n++;
		out.reset();
		out.write(tag);
		if (body.length < 128) {
			out.write(body.length);
		} else {
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				out.write(body.length >>> (8 * i));
		}
		out.writeBytes(body);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	/* One whole element: the tag, the DER length and value. */
	public static byte[] element(int tag, byte[] value) {
		Content c = new Content();
		c.write(value);
		c.wrap(tag);
		return c.toByteArray();
	}
}
