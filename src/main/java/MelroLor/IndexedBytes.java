/*
 * Mutable pair of an integer index and a byte array, defaulting to index -1 and CryptoConfig's
 * empty array.
 */
package MelroLor;

class IndexedBytes {
	public int index;
	public byte data[];

	public IndexedBytes() {
		index = -1;
		data = CryptoConfig.EMPTY_BYTES;
	}

	public IndexedBytes(int index, byte data[]) {
		this.index = -1;
		this.data = CryptoConfig.EMPTY_BYTES;
		this.index = index;
		this.data = data;
	}
}
