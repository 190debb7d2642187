package MelroLor;

import java.io.IOException;

/* Where a client session's packets go. */
interface PacketOutput {
	void write(byte[] b, int off, int len) throws IOException;
}
