package MelroLor;

/* Listener of an archive component's events. */
interface EventSink {

	/* A file is about to be extracted; set skip[0] to skip it. */
	void onBeginFile(int index, boolean[] skip);

	void onEndFile(int index);

	/* Progress; data[0..length) holds extracted data when WriteToProgressEvent is on. */
	void onProgress(byte[] data, int length, String file, long bytesProcessed, int percent);
}
