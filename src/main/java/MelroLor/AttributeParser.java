package MelroLor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import com.twitter.hpack.Decoder;

/*
 * Decodes an HPACK header block (RFC 7541) into a list of {name, value} pairs.
 */
final class AttributeParser {

	private AttributeParser() {
	}

	static Vector decode(byte[] buf, int off, int len, Decoder decoder) {
		Vector headers = new Vector();
		try {
			decoder.decode(new ByteArrayInputStream(buf, off, len), (name, value, sensitive) -> headers.add(
					new String[] { new String(name, StandardCharsets.ISO_8859_1), new String(value, StandardCharsets.ISO_8859_1) }));
		} catch (IOException e) {
			// COMPRESSION_ERROR (RFC 9113, section 7)
			throw new ContentException(9, "Malformed header block: " + e.getMessage());
		} finally {
			decoder.endHeaderBlock();
		}
		return headers;
	}
}
