package MelroLor;

import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;

/** This is an intermediate filter stream whose only purpose is to
 * buffer encrypted data output.
 */
class EncryptingOutputStream extends OutputStream
{
	// members
        private OutputStream  target  = null;
		private Cipher        cipher = null;
        private byte []       buffer = null;
		private int           bufferedCount = 0;
		private boolean       closed = false;


	/** Public Constructor.
	 * @param target is the filter's output stream.
	 * @param transform used to encrypt. */
	public EncryptingOutputStream(OutputStream target, Cipher transform)
	{
            this.target = target;
            this.cipher = transform;

            // Capacity is 10000 times CryptoUtils.inputBlockSize(transform); flushBuffer sizes its
            // update output with the same multiplier and outputBlockSize.
            this.buffer = new byte [10000 * CryptoUtils.inputBlockSize(transform )];
	}


	/** Flush buffered data and the underlying output stream. */
	@Override
	public void flush() throws IOException
	{
            this.flushBuffer(false);

            this.target.flush();
	}


	/** Write a single byte to the output stream.
	 * @param b the byte to be written.
	 */
	@Override
	public void write(int b) throws ContentException
	{
            // flush the buffer if needed
            if (this.bufferedCount >= this.buffer.length) {
                    this.flushBuffer(false);
            }

            // The buffer is flushed only when it is already full and more data arrives, so the
            // last bytes written stay buffered for the doFinal call in close.
            this.buffer[this.bufferedCount++] = (byte)b;
	}


	/** Write a byte array to the output stream.
	 * @param buffer contains the data to be written.
	 */
	@Override
	public void write(byte [] buffer) throws ContentException
	{
            this.write(buffer, 0, buffer.length);
	}


	/** Write a sub-array of a byte array to the output stream.
	 * @param data contains the data to be written.
	 * @param off is the offset of the first byte to be in the sub-array.
	 * @param lim is the number of bytes to write, starting
	 * at off.
	 */
	@Override
	public void write(byte [] data, int off, int lim)
	{
            // we will segment the data into partial blocks and write them to the temp buffer
            int dataOffset = 0;
            // lim is a byte count, not an end index; data is copied in chunks no larger than the
            // free space, with a flush between chunks.
            while (dataOffset < lim)
            {
                // check if we need to flush
                if (this.bufferedCount >= this.buffer.length) {
                        this.flushBuffer(false);
                }

              int remainingData = lim - dataOffset;

                int availableSpace = this.buffer.length - this.bufferedCount;

                int minimum = Math.min(remainingData, availableSpace);   // copy as much as possible

                System.arraycopy(data, off + dataOffset, this.buffer, this.bufferedCount, minimum);

                dataOffset += minimum;
                this.bufferedCount += minimum;
            }
	}


	/** Encrypts and writes the buffered data, if any.
	 * @param finalFlush true for a final flush; a full buffer
	 * is otherwise encrypted as a partial update.
	 */
	public void flushBuffer(boolean finalFlush)
	{
            // no need to flush if empty
            if (this.bufferedCount == 0 && ! finalFlush) {
                return;
            }


            try
            {
                // a flush that is not the final one is a partial update
                if (! finalFlush)
                {
                   byte[] out = new byte[ 10000 * CryptoUtils.outputBlockSize(cipher)];

                   // update may keep trailing bytes inside the cipher until doFinal, so writeCount
                   // can be less than bufferedCount.
                   int writeCount = this.cipher.update(this.buffer, 0, this.bufferedCount, out, 0);
                   this.target.write(out , 0, writeCount);
                }
                else
                {
                        // doFinal runs even when nothing is buffered, so the cipher's final output
                        // is still written.
                        this.target.write(this.cipher.doFinal(this.buffer, 0, this.bufferedCount));
                }

            } catch(Exception ex) {
                 // Any failure, including a write error on the target, becomes ContentException
                 // 2801, and bufferedCount is left unchanged.
                 throw new ContentException(2801, "Error Encrypting data: " + ContentException.describe(ex));
            }

            this.bufferedCount = 0;

	}



	/** Flush and close the underlying output stream.
	 */
	@Override
	public void close() throws IOException
	{
            // a second close does nothing
            if (this.closed) {
                    return;
            }
            // Marked closed before flushing, so a close that fails part-way is not retried by a
            // later close.
            this.closed = true;
            // flush and close the target (closed also when the flush fails)
            try {
                this.flushBuffer(true);
                // The buffer is empty after the final flush, so this only flushes the target.
                this.flush();
            } finally {
                this.target.close();
            }
	}

}

// End EncryptingOutputStream.java
