package MelroLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Base of the archive components: the source (archiveFile or archiveStream),
 * state (0 idle, 1 ready, 2 and 3 busy), events, configuration settings and
 * the file work shared by the extractors.
 */
abstract class ArchiveBase implements CryptoConfig {

	EventSink events;

	String archiveFile = "";

	InputStream archiveStream;

	boolean closeArchiveStream = true;

	long bytesProcessed;

	long totalBytes;

	int state;

	boolean aborted;

	int bufferSize = 8192;

	String pathSeparator = File.separator;

	/* character set of the names stored in the archive */
	String encoding = "ISO-8859-1";

	String modifiedTime = "";

	private boolean writeToProgressEvent;

	/* Nothing reads the owner, so it is not kept. */
	ArchiveBase(Object owner) {
	}

	boolean isBusy() {
		return state >= 2;
	}

	void raiseError(int code, String message) throws ContentException {
		throw new ContentException(code, message);
	}

	/* Rethrows a component error; wraps any other. */
	void handleError(Exception ex) throws ContentException {
		if (ex instanceof ContentException)
			throw (ContentException) ex;
		throw new ContentException(ex);
	}

	String normalizeName(String name) {
		return name == null ? "" : name;
	}

	/* The path with either separator turned into the platform's. */
	String normalizePath(String path) {
		return normalizeName(path).replace(File.separatorChar == '/' ? '\\' : '/', File.separatorChar);
	}

	String fileNameOf(String path) {
		return new File(path).getName();
	}

	public boolean isWriteToProgressEvent() {
		return writeToProgressEvent;
	}

	public void setWriteToProgressEvent(boolean value) {
		writeToProgressEvent = value;
	}

	/* Sets ("Name=Value") or gets ("Name") a configuration setting. */
	public String config(String setting) throws ContentException {
		int i = setting.indexOf('=');
		return getProperty(i < 0 ? new ConfigRequest(setting, null)
			: new ConfigRequest(setting.substring(0, i), setting.substring(i + 1)));
	}

	/* Handles the settings a component knows; this base knows none. */
	protected String getProperty(ConfigRequest request) throws ContentException {
		return "";
	}

	/* Makes the named file the archive to read, releasing the current source. */
	public void resetStream(String name) throws ContentException {
		if (isBusy())
			raiseError(125, "Component is busy.");
		releaseStream();
		archiveFile = normalizePath(name);
		archiveStream = null;
		state = 0;
	}

	protected void releaseStream() {
	}

	void fireBeginFile(int index, boolean[] skip) {
		if (events != null)
			events.onBeginFile(index, skip);
	}

	void fireEndFile(int index) {
		if (events != null)
			events.onEndFile(index);
	}

	/* A progress event carrying data[0..length) of the given file. */
	void fireData(byte[] data, int length, String file, long processed) {
		if (events != null)
			events.onProgress(data, length, file, processed, totalBytes > 0 ? (int) (processed * 100 / totalBytes) : 0);
	}

	/* A progress event carrying no data (length 0). */
	void fireProgress(int length) {
		fireData(EMPTY_BYTES, length, archiveFile, bytesProcessed);
	}

	/*
	 * Writes the entry read from in to the file outPath (appending when append
	 * is set), or to target when one is given; with WriteToProgressEvent on, each
	 * block also goes to this component's ByteSink side. Returns false when
	 * there was nowhere to write.
	 */
	boolean extractEntry(String outPath, String entryName, InputStream in, long size, int index,
			boolean append, OutputStream target) throws IOException {
		if (target == null && outPath.length() == 0)
			return false;
		OutputStream out = target != null ? target : new FileOutputStream(outPath, append);
		try {
			byte[] buf = new byte[bufferSize];
			for (int n; !aborted && (n = in.read(buf, 0, buf.length)) > 0;) {
				out.write(buf, 0, n);
				if (writeToProgressEvent && this instanceof ByteSink)
					((ByteSink) this).writeBytes(buf, 0, n);
			}
		} finally {
			if (target == null)
				out.close();
		}
		return true;
	}
}
