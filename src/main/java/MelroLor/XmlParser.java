package MelroLor;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/*
 * Decodes body bytes arriving in chunks to characters for a ContentListener; a
 * character split across two chunks is kept until its last byte arrives.
 */
public class XmlParser {
	private final CharsetDecoder decoder;
	private final ContentListener listener;
	private ByteBuffer pending = ByteBuffer.allocate(0);

	public XmlParser(String charset, ContentListener listener) {
		this.decoder = Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.listener = listener;
	}

	public void parse(byte[] data, int offset, int length) throws Exception {
		ByteBuffer in = ByteBuffer.allocate(pending.remaining() + length);
		in.put(pending).put(data, offset, length).flip();
		CharBuffer out = CharBuffer.allocate(in.remaining() + 1);
		decoder.decode(in, out, false);
		pending = in;
		out.flip();
		if (out.hasRemaining())
			listener.onCharacters(out.array(), 0, out.remaining());
	}
}
