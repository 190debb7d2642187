package MelroLor;

/**
 * This class writes bits into a dynamically-growing
 * output buffer. Bits are output starting at the
 * Least Significant Bit (LSB) of 16-bit words.
 *
 * <p>Bits are written by calling writeBits(value, nBits).
 * The buffered bytes are read back by calling read(buf, off, nBytes).
 */
public class BitBuffer
{
    /**
     * Contains the bits until they can be moved into the buffer.
     * The next bit to output is stored as bit '0'.
     */
    int bitAccumulator;

    /*
     * Count of valid bits in bitAccumulator.
     */
    int bitCount;

    /*Current buffer*/
    protected byte[] buffer;

    /*Next read position*/
    int readPos;

    /*Next write position*/
    int writePos;

    /*Past this write position the buffer is grown*/
    int flushThreshold;

    /**
     * Creates a BitBuffer.
     */
    public BitBuffer() {
        buffer = new byte[33068];
        flushThreshold = buffer.length - 20;
        readPos = 0;
        writePos = 0;
        bitCount = 0;
    }

    /**
     * Resets this buffer for writing. All data in the buffer will be lost.
     */
    public void reset() {
        readPos = 0;
        writePos = 0;
        bitAccumulator = 0;
        bitCount = 0;
    }

    /**
     * Grows the underlying array by a factor of 2.
     */
    public void grow() {
        byte[] newbuffer = new byte[buffer.length * 2];
        System.arraycopy(buffer, 0, newbuffer, 0, buffer.length);
        buffer = newbuffer;
        flushThreshold = buffer.length - 20;
    }

    /**
     * Writes out the pending bits and clears the accumulator.
     */
    public void flushBits()
    {
        /*Before flushing check if the buffer needs to grow*/
        if(writePos == buffer.length)
        {
            grow();
        }
        if(bitCount > 0) {
            buffer[writePos++] = (byte)bitAccumulator;
        }
        if(bitCount > 8) {
            buffer[writePos++] = (byte)(bitAccumulator >> 8);
        }
        bitAccumulator = 0;
        bitCount = 0;
    }

    /**
     * Writes an integer.
     * @param value int value
     * @param nBits size in bits of the int
     */
	public void writeBits(int value, int nBits)
	{
	    /*Little endian, hence LSB order*/
        bitAccumulator |= value << bitCount;
        bitCount += nBits;

	    if (bitCount >= 16)
	    {
        	/*Check if bounds are ok*/
	        if(writePos > flushThreshold)
	        {
                grow();
	        }
            buffer[writePos++] = (byte)bitAccumulator;
            buffer[writePos++] = (byte)(bitAccumulator >> 8);
            bitAccumulator >>>= 16;
            bitCount -= 16;
	    }
    }

	/**
	 * Determines if this object is empty.
	 * @return true if this object is empty
	 */
    public boolean isEmpty() {
	    return writePos == 0;
	}

    /**
     * Copies up to nBytes buffered bytes into buf, after moving a full
     * pending byte into the buffer.
     * @return the number of bytes copied
     */
    public int read(byte[] buf, int off, int nBytes) {
        if(bitCount >= 8) {
            buffer[writePos++] = (byte)bitAccumulator;
            bitAccumulator >>>= 8;
            bitCount -= 8;
        }
        int ret = Math.min(nBytes, writePos - readPos);
        System.arraycopy(buffer, readPos, buf, off, ret);
        readPos += ret;
        if(readPos == writePos) {
            readPos = writePos = 0;
        }
        return ret;
    }
}
