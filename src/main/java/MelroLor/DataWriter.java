package MelroLor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/*
 * Writes structured records as BER tag-length-value elements (X.690):
 * structures and lists are SEQUENCEs (0x30), strings UTF8String (0x0C),
 * byte arrays OCTET STRINGs (0x04). CompressedStreamReader reads them back.
 */
class DataWriter {

	/* the open constructed elements; the bottom one is the output */
	private ArrayDeque<Content> open = new ArrayDeque<Content>();

	public DataWriter() {
		open();
	}

	/* Starts a new output. */
	public void open() {
		open.clear();
		open.push(new Content());
	}

	/* Drops the output. */
	public void close() {
		open.clear();
	}

	public byte[] toByteArray() {
		return open.getLast().toByteArray();
	}

	public void beginStructure() {
		open.push(new Content());
	}

	public void endStructure() {
		endStructure(0x30);
	}

	public void beginList() {
		beginStructure();
	}

	public void endList() {
		endStructure(0x30);
	}

	public void writeString(String s) {
		write(0x0C, s.getBytes(StandardCharsets.UTF_8));
	}

	public void writeBytes(byte[] data) {
		write(0x04, data);
	}

	/* Writes one element of the given tag. */
	public void write(int tag, byte[] value) {
		open.peek().write(Content.element(tag, value));
	}

	/* Closes the innermost constructed element under the given tag. */
	public void endStructure(int tag) {
		Content c = open.pop();
		c.wrap(tag);
		open.peek().write(c.toByteArray());
	}
}
