package MelroLor;

import java.util.Vector;

/* One file of a FileTimestampCache: its name, modification time when stored (0: none) and data. */
class CacheEntry {
	public String filename;
	public long modified;
	public Vector<ParseRequest> data;
}
