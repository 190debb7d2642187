package MelroLor;

class IndexedBytes {
	public int index;
	public byte data[];

	public IndexedBytes() {
		index = -1;
		data = CryptoConfig.defaultBytes;
	}

	public IndexedBytes(int index, byte data[]) {
		this.index = -1;
		this.data = CryptoConfig.defaultBytes;
		this.index = index;
		this.data = data;
	}
}
