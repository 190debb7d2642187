package MelroLor;

/*
 * State of one GcmCipher operation. The caller sets key and keyLength (bytes)
 * before GcmCipher.initContext; blocksRemaining -1 means no limit.
 */
public class GcmContext {
	byte[] key;
	int keyLength;
	byte[] hash;
	byte[] counter;
	byte[] initialCounter;
	byte[] buffer;
	int bufferLength;
	int stage;
	boolean directIv;
	long aadBits;
	long dataBits;
	long[] tableLow;
	long[] tableHigh;
	Object auxData;
	long blocksRemaining;
}
