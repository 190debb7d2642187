/*
 * Presents a byte array as a read-only JDBC Blob. length, getBytes and both getBinaryStream forms
 * read straight from the held array. position, setBytes, setBinaryStream and truncate always throw
 * an SQLException made by DriverUtils. Positions come in 1-based, as JDBC uses them, and
 * checkRange turns them into 0-based indexes and rejects bad ranges before any copy or stream is
 * made. free does nothing, so the blob stays readable after it is called.
 */
package MelroLor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

class ByteArrayBlob implements Blob
{
    /**
     * The constructor stores the array it is given without copying it, so later changes to that
     * array show up in every read.
     */
    private byte[] data = null;
    
    public ByteArrayBlob(byte[] data)
    {
    	this.data = data;
    }

    @Override
    public long length() throws SQLException
    {
        return this.data.length;
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException
    {
        checkRange(pos, length);

        byte[] ret = new byte[length];
        // pos is 1-based, so copying starts at index pos-1; with pos 3 and length 2 on a five-byte
        // array, data[2] and data[3] are returned.
        System.arraycopy(data, (int)pos-1, ret, 0, length);
        
        return ret;
    }

    @Override
    public InputStream getBinaryStream() throws SQLException
    {
    	return new ByteArrayInputStream(this.data);
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException
    {
        throw DriverUtils.newSqlException("position() is not supported.");
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException
    {
        throw DriverUtils.newSqlException("position() is not supported.");
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException
    {
        throw DriverUtils.newSqlException("setBytes() is not supported.");
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
    {
        throw DriverUtils.newSqlException("setBytes() is not supported.");
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException
    {
        throw DriverUtils.newSqlException("setBinaryStream() is not supported.");
    }

    @Override
    public void truncate(long len) throws SQLException
    {
        throw DriverUtils.newSqlException("truncate() is not supported.");
    }

    @Override
    public void free() throws SQLException
    {
    }

    @Override
    public InputStream getBinaryStream(long pos, long len) throws SQLException
    {
        checkRange(pos, len);
        
        // The stream covers only the slice that checkRange has just accepted, starting at index
        // pos-1.
        return new ByteArrayInputStream(this.data, (int)pos-1, (int)len);
    }
    
    /**
     * The start index must lie inside the array and index+len must not pass its end. On five
     * bytes, pos 5 with len 1 gives index 4 and 4+1=5, which passes, while len 2 gives 6 and is
     * rejected. An empty array rejects every pos.
     */
    private void checkRange(long pos, long len) throws SQLException
    {
        int index = (int)pos-1;
        
        if (index < 0 || index >= this.data.length)
            throw DriverUtils.newSqlException(MessageFormatter.format("{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "pos", 1, this.length()));
        
        if (index+len > this.data.length)
            throw DriverUtils.newSqlException(MessageFormatter.format("{0} out of range: The '{1}' must be less than {2}.", "Length", "length", this.data.length));
    }

}
