/*
 * Feeds input bytes to a BlockEncoder and forwards its encoded output to an optional DataSink,
 * counting output bytes in totalBytes. process runs a small state machine: the first call creates
 * the encoder and drains input, later calls keep draining, and state 1 flushes the encoder once
 * and moves to the finished state.
 */
package MelroLor;

class EncodingOutputStream extends OutputStreamBase
  implements EncoderCallback
{
  private int blockSize = 16;
  private BlockEncoder encoder = null;
  private DataSink sink = null;

  public EncodingOutputStream(int blockSize)
  {
    this.blockSize = blockSize;
    this.state = 0;
    this.buffer = new BitBuffer();
    reset();
  }

  // state 0: first call, 3: encoding, 1: finish the encoder, 2: finished
  @Override
  public int process(byte[] data, int offset, int length) throws ContentException {
    try {
      switch (this.state)
      {
      case 0:
        this.state = 3;
        // The first call's length sizes the encoder; a zero or negative length falls back to 4096.
        this.encoder = new BlockEncoder(null, this.blockSize, this, length > 0 ? length : 4096);
        break;
      case 1:
        if (this.encoder == null) {
          // When finishing without any earlier call, the encoder is created here so finish still
          // runs.
          this.encoder = new BlockEncoder(null, this.blockSize, this, length);
        }
        this.encoder.finish();
        this.state = 2;
        return 0;
      case 3:
        break;
      default:
        return 0;
      }
      if (!isDone()) {
        while (true) {
          int k = nextByte();
          if (k == -1)
            return 0;
          this.encoder.write(k);
        }
      }
      return 0;
    } catch (Exception e) {
      // Any failure, including one from the encoder, surfaces as ContentException code 104.
      throw new ContentException(104, "Error encoding data.");
    }
  }

  public void setSink(DataSink sink)
  {
    this.sink = sink;
  }

  @Override
  public void onEncoded(byte[] data, int offset, int length)
  {
    if (this.sink != null)
      this.sink.onData(data, offset, length);
    // Counted even when no sink is set.
    this.totalBytes += length;
  }
}
