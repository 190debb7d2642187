package MelroLor;

/*
 * Pull-style filter stream: write() makes the bytes given available to
 * nextByte() and calls process(); close() moves the stream to state 1
 * (finish) and calls process() once more. States: 0 first call, 1 finish,
 * 2 finished, 3 working.
 */
abstract class OutputStreamBase {

	int state;

	BitBuffer buffer;

	long totalBytes;

	private byte[] input;

	private int inputPos;

	private int inputEnd;

	public void reset() {
		input = null;
		inputPos = inputEnd = 0;
		totalBytes = 0;
		if (buffer != null)
			buffer.reset();
	}

	public boolean isDone() {
		return state == 2;
	}

	/* The next input byte, or -1 when the bytes given are used up. */
	int nextByte() {
		return inputPos < inputEnd ? input[inputPos++] & 0xFF : -1;
	}

	public abstract int process(byte[] data, int offset, int length) throws ContentException;

	public void write(byte[] data, int offset, int length) throws ContentException {
		input = data;
		inputPos = offset;
		inputEnd = offset + length;
		process(data, offset, length);
	}

	public void close() throws ContentException {
		if (!isDone()) {
			state = 1;
			process(null, 0, 0);
		}
	}
}
