package MelroLor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/* Stream copy with progress events. */
final class StreamCopier {

	private StreamCopier() {
	}

	/* Copies in to out, firing a progress event per block; total is the expected size (0 if unknown). */
	static void copy(InputStream in, OutputStream out, EventSink events, long total) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
			done += n;
			if (events != null)
				events.onProgress(CryptoConfig.EMPTY_BYTES, 0, "", done, total > 0 ? (int) (done * 100 / total) : 0);
		}
	}
}
