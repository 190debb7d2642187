/*
 * Caches parse requests per file path and returns them only while the file's last-modified time
 * still equals the one recorded when they were stored. All access to the entry list is
 * synchronized on that list. Paths are matched with PathUtils.equalPaths, so storing an equal path
 * replaces the earlier entry.
 */
package MelroLor;

import java.io.File;
import java.util.Vector;

class FileTimestampCache
{
    // PRIVATE VARIABLES
    private Vector<CacheEntry> entries;
    
    // CONSTRUCTOR
    public FileTimestampCache()
    {
        entries = new Vector<CacheEntry>();
    }
    
    // PUBLIC FUNCTIONS
    public void store(String filename, Vector<ParseRequest> data)
    {
        synchronized (entries) {
            // A file that does not exist at store time is recorded with time 0, and load treats
            // that entry as valid regardless of the file's later time.
            long modified = 0;
            
            if (new File(filename).exists())
                modified = new File(filename).lastModified();
            
            CacheEntry entry = findEntry(filename);
            
            if (entry == null) {
                entry = new CacheEntry();
                entries.add(entry);
            }
            
            entry.filename = filename;
            entry.modified = modified;
            entry.data = data;
        }
    }
    
    public Vector<ParseRequest> load(String filename)
    {
        synchronized (entries) {
            CacheEntry entry = findEntry(filename);

            if (entry != null && (entry.modified == 0 || entry.modified == new File(filename).lastModified()))
                return entry.data;
        }
        
        return null;
    }
    
    // PRIVATE FUNCTIONS
    private CacheEntry findEntry(String filename)
    {
        for (int i=0; i < entries.size(); i++)
            if (PathUtils.equalPaths(entries.get(i).filename, filename))
                return entries.get(i);
        
        return null;
    }
}
