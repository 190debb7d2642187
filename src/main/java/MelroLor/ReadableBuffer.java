package MelroLor;

import java.util.Arrays;
import java.util.Objects;

/*
 * A queue of received bytes: bytes are added at the end, looked at and discarded from the front.
 */
public class ReadableBuffer {
	private byte[] bytes = new byte[0];

	public void add(byte[] data) {
		int old = bytes.length;
		bytes = Arrays.copyOf(bytes, old + data.length);
		System.arraycopy(data, 0, bytes, old, data.length);
	}

	public int available() {
		return bytes.length;
	}

	public byte[] peek(int off, int len) {
		Objects.checkFromIndexSize(off, len, bytes.length);
		return Arrays.copyOfRange(bytes, off, off + len);
	}

	public void discard(int off, int len) {
		Objects.checkFromIndexSize(off, len, bytes.length);
		byte[] rest = new byte[bytes.length - len];
		System.arraycopy(bytes, 0, rest, 0, off);
		System.arraycopy(bytes, off + len, rest, off, rest.length - off);
		bytes = rest;
	}
}
