package MelroLor;

/**
 * Class for GHASH.
 *
 */

public class GcmCipher extends AbstractCipher
{	
  /**
  * Constructor.
  */
  public GcmCipher() throws CipherException
  {
  }

  /**
   * Used by multiplyH. It is indexed by the four bits shifted out of the low word, and the entry,
   * shifted left 48, is XORed into the top of the high word.
   */
  private static final long[] reductionTable = new long[]{
	    0x0000L, 0x1c20L, 0x3840L, 0x2460L,
	    0x7080L, 0x6ca0L, 0x48c0L, 0x54e0L,
	    0xe100L, 0xfd20L, 0xd940L, 0xc560L,
	    0x9180L, 0x8da0L, 0xa9c0L, 0xb5e0L
	  };

  
  /**
   * Initialises context.
   * 
   * @param context The context to be initialized
   */
  static void initContext(GcmContext context) 
  {
	// Initialise all buffers
    context.hash = new byte[16];
    context.counter = new byte[16];
    context.initialCounter = new byte[16];
    context.buffer = new byte[16];
    context.bufferLength = 0;
    context.stage = 0;
    // Stays true only while at most 12 IV bytes have been supplied.
    context.directIv = true;
    context.aadBits = 0;
    context.dataBits = 0;
    // Hold the low and high 64 bits of the 16 table entries. computeTables needs context.key and
    // keyLength to be set already.
    context.tableLow = new long[16];
    context.tableHigh = new long[16];
    context.auxData = null;
    // -1 moves away from zero as it is decremented, so the "Too many blocks" check never fires. A
    // positive value caps the number of counter increments.
    context.blocksRemaining = -1;

    // Initialise the table
    computeTables(context);
 }
  
  /**
  * Computes the multiplication tables for the hash key.
  */
  private static void computeTables(GcmContext context)
  {
    byte[] hashKey = new byte[16];
    
    // Encrypt the zero block to get the hash key
    BlockCipher.encryptBlock(hashKey, context.key, context.keyLength);  
    
    long v1 = readUnsignedInt(hashKey, 0);
    long v2 = readUnsignedInt(hashKey, 4);
    // v holds bytes 0..7 and w holds bytes 8..15 of the hash key, both read big-endian.
    long v  = (v1<<32) | v2;
    
    long w1 = readUnsignedInt(hashKey, 8);
    long w2 = readUnsignedInt(hashKey, 12);
    long w  = (w1<<32) | w2;

    // Index 8 is the hash key itself. The loop stores it shifted right by 1, 2 and 3 bits at
    // indices 4, 2 and 1. Index 0 stays zero from allocation.
    context.tableLow[8] = w;
    context.tableHigh[8] = v;
    
    for (int j = 4; j > 0; j >>>= 1)
    {
      // Shift right by one bit with reduction
      long t = (w&1)*-520093696l; // from 0xe100<<48
      // The bit leaving the bottom of w triggers the reduction: t is zero or the constant, and
      // t<<32 lands in the top of v. The bottom bit of v moves into the top of w.
      w = (w>>>1) | (v<<63);
      v = (v>>>1) ^ (t<<32);
      context.tableLow[j] = w;
      context.tableHigh[j] = v;
    }
    
    // Entry j+y = entry j XOR entry y. j=2 fills 2..3, j=4 fills 4..7 and j=8 fills 8..15. Entry 8
    // is rewritten unchanged because entry 0 is zero.
    for (int j = 2; j <= 8; j *= 2)
    {
      long wPre = context.tableLow[j];
      long vPre = context.tableHigh[j];
    
      for (int y = 0; y < j; ++y)
      {
        // Combine with the lower entries
        context.tableLow[j+y] = wPre ^ context.tableLow[y];
        context.tableHigh[j+y] = vPre ^ context.tableHigh[y];
      }
    }
  }
  
  /**
  * Supplies bytes of the initialization vector. This is only allowed before the other
  * update steps. Up to twelve bytes are used directly for the counter block, longer
  * input is hashed. May be called more than once.
  * 
  * @param context The current algorithm context
  * @param iv The initialization vector bytes
  * @throws CipherException Error during the procedure.
  */
  public static void ivUpdate(GcmContext context, byte[] iv) throws CipherException
  {
    // Check if done
    if (context.stage != 0)
      throw new CipherException("Invalid call."); // Invalid call

    // bufferLength stays within 0..15 between calls, because a full block is always hashed and
    // cleared at once.
    if (context.bufferLength < 0 || context.bufferLength >= 16)
      throw new CipherException("Invalid arguments."); // False argument
    
    if (iv == null)
    {
      iv = new byte[0];
    }
    
    // Counts bytes across all calls. Once false, directIv stays false until initContext.
    if (iv.length + context.bufferLength > 12)
    {
       context.directIv = false;
    }
    
    // Move bytes
    int num  = 0;
    int num2 = 0;
    int pos;
    
    // Whole blocks are hashed straight from iv only when no partial block is pending. Otherwise
    // every byte goes through buffer.
    if (context.bufferLength == 0)
    {
      // Block-wise 
      for (num = 0; num < (iv.length & ~15); num += 16)
      {
        // Add bytes
        for (int i = 0; i < 16; ++i)
        {
          context.hash[i] ^= iv[num + i];
        }
        
        multiplyH(context, context.hash);
        // During this stage aadBits counts IV bits. It is reset when the counter is derived.
        context.aadBits += 128;
      }
      
      num2 += num;
    }
 
    // num and num2 start equal and advance together. num2 indexes iv.
    while (num < iv.length)
    {        
      context.buffer[context.bufferLength] = iv[num2];
      ++num2;
   
      ++context.bufferLength;
      if (context.bufferLength == 16)
      {
        // Perform xor
        for (pos = 0; pos<16; ++pos)
        {
        	context.hash[pos] ^= context.buffer[pos];
        }
        
        multiplyH(context, context.hash);
        context.bufferLength = 0;
        context.aadBits += 128;
      }
      
      ++num;
    }
  }

  /**
   * On the first call this derives the counter block from the initialization vector. 
   * The given additional authenticated data is then added to the hash.
   * 
   * @param context The current algorithm context
   * @param input The additional authenticated data
   * @throws CipherException Error during the procedure.
   */
  public static void aadUpdate(GcmContext context, byte[] input) throws CipherException
  {    
    // Check for content
    if (context.bufferLength > 16 || context.bufferLength < 0)
      throw new CipherException("Invalid arguments."); // False argument

    // Check if first
    if (context.stage == 0)
    {
      // Check IV size
      if (context.directIv && context.bufferLength == 12)
      {
        // With exactly 12 direct bytes, the counter is the IV followed by the 32-bit big-endian
        // value 1.
        System.arraycopy(context.buffer, 0, context.counter, 0, 12); // Just copy
        context.counter[12] = 0;
        context.counter[13] = 0;
        context.counter[14] = 0;
        context.counter[15] = 1;
      }
      else
      {
        // Perform xor
        for (int i = 0; i < context.bufferLength; ++i)
        {
          // Any other length, including an empty IV, is hashed zero-padded, with its bit length as
          // the last block. For example, 20 bytes give one full block, 4 padded bytes, then a
          // length block ending in 160.
          context.hash[i] ^= context.buffer[i];
        }
        
        if (context.bufferLength > 0)
        {
          // Count the remaining bits
          context.aadBits += context.bufferLength * 8;
          multiplyH(context, context.hash);  
        }
        
        // The length block has zeros in bytes 0..7 and the 64-bit big-endian IV bit count in bytes
        // 8..15.
        for (int i = 0; i < 8; ++i)
        {
          context.buffer[i] = (byte)0;
        }
    
        writeInt((int)(context.aadBits>>>32), context.buffer, 8); // Length in bits
        writeInt((int)context.aadBits, context.buffer, 12);
        
        // Perform xor
        for (int i = 0; i < 16; ++i)
        {
          context.hash[i] ^= context.buffer[i];
        }
        
        multiplyH(context, context.hash);
        System.arraycopy(context.hash, 0, context.counter, 0, 16);
        
        // The hash restarts at zero for the additional data. In the direct branch it is already
        // zero, since no block was hashed.
        context.hash = new byte[16];
      }
      
      // The initial counter is reserved for the tag in doFinal. Data blocks use the counter values
      // after it.
      System.arraycopy(context.counter, 0, context.initialCounter, 0, 16); // Keep the initial counter
      
      context.buffer  = new byte[16];
      context.bufferLength  = 0;
      context.aadBits = 0;
      
      context.stage  = 1;
    }

    // Any call made after cryptUpdate has started fails here.
    if (context.stage != 1 || context.bufferLength >= 16)
      throw new CipherException("Invalid arguments.");
    
    if (input == null)
    {
      input = new byte[0];
    }
    
    // Move all bytes
    int num  = 0;
    int num2 = 0;
    
    if (context.bufferLength == 0)
    {
      // Block-wise
      for (num = 0; num < (input.length & ~0xf); num += 16)
      {        
        // Add all bytes
        for (int i = 0; i < 16; ++i)
        {
          context.hash[i] ^= input[num + i];
        }
        
        multiplyH(context, context.hash);
        
        context.aadBits += 128;
      }
      
      num2 += num;
    }

    while (num < input.length)
    {       
      // Partial blocks are XORed straight into hash. Bytes not yet supplied act as zero padding
      // when the block is multiplied.
      context.hash[context.bufferLength] ^= input[num2];
      ++num2;
   
      ++context.bufferLength;
      if (context.bufferLength == 16)
      {
        multiplyH(context, context.hash);
        context.bufferLength = 0;
        context.aadBits += 128;
      }
      
      ++num;
    }
  }  

  /**
   * This method performs the symmetric encryption/decryption step in counter mode and 
   * adds the ciphertext to the hash. When encrypting, input is read and output is written; 
   * when decrypting, output holds the ciphertext and the plaintext is written to input.
   * 
   * @param context The current algorithm context
   * @param input The plaintext
   * @param output The ciphertext
   * @param encrypt True to encrypt, false to decrypt
   * @throws CipherException Error during the procedure.
   */
  public static void cryptUpdate(GcmContext context, byte[] input, byte[] output, boolean encrypt) throws CipherException
  {    
    // Check for content
    if (context.bufferLength > 16 || context.bufferLength < 0)
      throw new CipherException("Invalid arguments."); // False argument

    // Check if last done
    if (context.stage == 1)
    {
      // Completes a pending partial block of additional data, zero-padded.
      if (context.bufferLength > 0)
      {
        // Count
        context.aadBits += context.bufferLength * 8;
        multiplyH(context, context.hash);
      }
      
      // Incremented before the first keystream block, so no data block uses the initial counter.
      // This increment also counts against blocksRemaining.
      incrementCounter(context);
      
      System.arraycopy(context.counter, 0, context.buffer, 0, 16);
      
      // Encrypt
      BlockCipher.encryptBlock(context.buffer, context.key, context.keyLength);
      
      // From here on bufferLength counts the keystream bytes already used from buffer.
      context.bufferLength = 0;
      context.stage = 2;
    }

    if (context.stage != 2)
      throw new CipherException("Invalid arguments.");
    
    // input.length sets the byte count in both directions, so output must be at least that long.
    // Null input still leaves the context in stage 2.
    if (input == null)
    {
      input = new byte[0];
    }
    
    // Move
    int num  = 0;
    int num2 = 0;
    
    // Fast path, taken only when no keystream bytes are pending. After each block the next
    // keystream block is fetched at once, so bufferLength stays 0.
    if (context.bufferLength == 0)
    {
      // The hash always absorbs ciphertext. When encrypting that is the freshly written output;
      // when decrypting it is read from output before plaintext goes to input.
      if (encrypt)
      {
        // Block-wise 
        for (num = 0; num < (input.length & ~0xf); num += 16)
        {            
          // Add all bytes
          int j = 0;
          
          while (j < 16)
          {
            output[num + j] = (byte)(input[num + j] ^ context.buffer[j]);
            context.hash[j] ^= output[num + j];
            ++j;
          }
          
          context.dataBits += 128;
          multiplyH(context, context.hash);
          
          incrementCounter(context);
          System.arraycopy(context.counter, 0, context.buffer, 0, 16);
          
          BlockCipher.encryptBlock(context.buffer, context.key, context.keyLength);
        }
      }
      else
      {
        // Block-wise 
        for (num = 0; num < (input.length & ~0xf); num += 16)
        {            
          // Add all bytes
          int j = 0;
          
          while (j < 16)
          {
            context.hash[j] ^= output[num + j];
            input[num + j] = (byte)(output[num + j] ^ context.buffer[j]);
            ++j;
          }
          
          context.dataBits += 128;
          multiplyH(context, context.hash);
          
          incrementCounter(context);
          System.arraycopy(context.counter, 0, context.buffer, 0, 16);
          
          BlockCipher.encryptBlock(context.buffer, context.key, context.keyLength);
        }
      }
      
      num2 += num;
    }

    // A completed block is hashed only when another byte arrives or in doFinal, so a call ending
    // on a block edge leaves bufferLength at 16. For example, 20 bytes from a fresh stage 2 take
    // 16 through the fast path and 4 here, ending at bufferLength 4.
    while (num < input.length)
    {       
      if (context.bufferLength == 16)
      {
        context.dataBits += 128;
        multiplyH(context, context.hash);
        
        incrementCounter(context);
        System.arraycopy(context.counter, 0, context.buffer, 0, 16);
        
        BlockCipher.encryptBlock(context.buffer, context.key, context.keyLength);
        
        context.bufferLength = 0;
      }
      
      byte cipherVal;
      
      if (encrypt)
      {
        output[num2] = (byte)(input[num2] ^ context.buffer[context.bufferLength]);
        cipherVal = output[num2];
      }
      else
      {
        cipherVal = output[num2];
        input[num2] = (byte)(output[num2] ^ context.buffer[context.bufferLength]);
      }
      
      context.hash[context.bufferLength] ^= cipherVal;
      ++(context.bufferLength);
      ++num;
      ++num2;
    }
  }  

  /**
   * This method returns the Message Authentication Code (MAC) and sets the
   * context back to its first stage, so that a new operation involving a new 
   * initialization vector may follow.
   * 
   * @param context The current algorithm context
   * @param mac The returned MAC
   * @throws CipherException Error during the procedure.
   */
  public static void doFinal(GcmContext context, byte[] mac) throws CipherException
  {  
    // Check content
    if (context.bufferLength > 16 || context.bufferLength < 0)
      throw new CipherException("Invalid arguments."); // False argument

    // Stage 2 is reached only through cryptUpdate, so at least one such call, even with null
    // input, must come first.
    if (context.stage != 2)
      throw new CipherException("Invalid arguments.");
    
    if (context.bufferLength > 0)
    {
      // Handles a pending partial block, or a full block left at 16 by cryptUpdate, which adds
      // 128.
      context.dataBits += context.bufferLength * 8;
      multiplyH(context, context.hash);
    }
    
    // The final block holds the 64-bit big-endian bit counts of the additional data, then of the
    // data.
    writeInt((int)(context.aadBits>>>32), context.buffer, 0);
    writeInt((int)(context.aadBits), context.buffer, 4);
    writeInt((int)(context.dataBits>>>32), context.buffer, 8);
    writeInt((int)(context.dataBits), context.buffer, 12);
    
    // Xor
    for (int i = 0; i < 16; ++i)
    {
      context.hash[i] ^= context.buffer[i];
    }
    
    multiplyH(context, context.hash);
    
    // The tag is the hash XORed with the encrypted initial counter.
    System.arraycopy(context.initialCounter, 0, context.buffer, 0, 16);
    
    BlockCipher.encryptBlock(context.buffer, context.key, context.keyLength);
    
    int bytesCopied = 0;
    
    // A shorter mac receives a truncated tag. At most 16 bytes are written.
    while (bytesCopied < 16 && bytesCopied < mac.length) 
    {
      mac[bytesCopied] = (byte)(context.buffer[bytesCopied] ^ context.hash[bytesCopied]);
      ++bytesCopied;
    }
    
    // Resets all state and recomputes the tables, so the key fields must still be set. The next
    // operation starts again with ivUpdate.
    initContext(context);
  }
  
  private static long readUnsignedInt(byte[] in, int pos) 
  {
    // The masks strip the sign extension of Java's signed bytes, giving the big-endian unsigned
    // value in 0..2^32-1.
    return ((in[pos] << 24) & 0xff000000L) | ((in[pos + 1] << 16) & 0xff0000L) | ((in[pos + 2] << 8) & 0xff00L) | (in[pos + 3] & 0xffL);
  }
  
  private static void writeInt(int val, byte[] out, int pos) 
  {
    out[pos] = (byte)(val >>> 24);
    out[pos + 1] = (byte)(val >>> 16);
    out[pos + 2] = (byte)(val >>> 8);
    out[pos + 3] = (byte)val;
  }
  
  /**
   * Multiplies the block with the hash key in place.
   */
  private static void multiplyH(GcmContext context, byte[] bytes)
  {
    // Execute multiplication
    byte lastByte = (byte)(bytes[15] & 0x0f);
    // Works from byte 15 down to byte 0, low nibble before high: 32 table lookups and 31 four-bit
    // shifts.
    long v = context.tableHigh[lastByte];
    long w = context.tableLow[lastByte];
    
    byte i = 15;
    
    while (i >= 0)
    {
      lastByte = (byte)(bytes[i] & 0x0f);
      // Masking with 0xff before the shift keeps the index in 0..15 for negative bytes.
      byte currentByte = (byte)((bytes[i] & 0xff) >>> 4);
      
      // Avoid shifting on the first execution
      if (i != 15)
      {
        long remainder = w&0x0f;
        
        // Shift and reduce the remainder
        w = (v<<60) | (w>>>4);
        // The four bits shifted out of w are folded back in through reductionTable.
        v = (v>>>4) ^ (reductionTable[(int)remainder]<<48);
        
        // Add bytes
        w = w ^ context.tableLow[lastByte];
        v = v ^ context.tableHigh[lastByte];
      }
      
      // Add first bytes
      long remainder = w&0x0f;
      w = (v<<60) | (w>>>4);
      v = (v>>>4) ^ (reductionTable[(int)remainder]<<48);
      
      w = w ^ context.tableLow[currentByte];
      v = v ^ context.tableHigh[currentByte];
      
      --i;
    }
    
    // The product is written back big-endian, v into bytes 0..7 and w into bytes 8..15.
    writeInt((int)(v>>>32), bytes, 0);
    writeInt((int)(v), bytes, 4);
    
    writeInt((int)(w>>>32), bytes, 8);
    writeInt((int)(w), bytes, 12);
  }
  
  /**
   * Increments the counter and performs checks. 
   */
  private static void incrementCounter(GcmContext context) throws CipherException
  {
    // The check comes before the decrement, so a count of n allows exactly n increments.
    if (context.blocksRemaining == 0)
    {
      throw new CipherException("Too many blocks."); 
    }
    
    --context.blocksRemaining;
    
    int occurence = 15;
    
    // Only bytes 12..15 form the counter, as a big-endian 32-bit value. It wraps to zero without
    // carrying into byte 11; for example, 00 00 00 FF becomes 00 00 01 00.
    while (occurence >= 12)
    {
      ++context.counter[occurence];
      
      int val = context.counter[occurence] & 0xff;
      
      if (val == 0)
      {
        --occurence;
      }
      else 
      {
    	  break;
      }
    }
  }
}
