/*
 * Encrypts or decrypts a byte range in place under CCM. An AesCipher seeded with counter block
 * ctr0 transforms both the data and the tag block. A MacEngine using the same key authenticates a
 * formatted first block, the length-prefixed associated data and the plaintext. processCcm
 * validates the Parameters, then either authenticates before encrypting or decrypts before
 * authenticating. computeMac is the formatting step both directions share.
 */
package MelroLor;

import javax.crypto.Cipher;

public class CcmMode extends AeadMode {

    public CcmMode() throws CryptoException {
        super();

    }

    static void processCcm(Parameters p, byte[] text, int offset, int len, boolean forward) throws CryptoException {
    	if (p.nonce == null || p.nonce.length < 7 || p.nonce.length > 13) {

            throw new CryptoException("Invalid nonce.");
       }
    	if (p.tag == null || p.tag.length != p.tagLength) {
            throw new CryptoException("Invalid parameter: tag.");
        }
        
        // L is the byte width of the length field: nonces of 7 to 13 bytes give L from 8 down to
        // 2, and for L below 4 the data must fit in it, e.g. L=2 allows at most 65535 bytes.
        int L = 15 - p.nonce.length;
        if (L < 4 && len >= (1 << (8 * L))) {
            throw new CryptoException("The data is too large.");
        }
        byte[] ctr0 = new byte[16];
        // Counter block 0 holds flags byte L-1, then the nonce, with the counter bytes left at
        // zero.
        ctr0[0] |= L - 1;

        System.arraycopy(p.nonce, 0, ctr0, 1, p.nonce.length);

        AesCipher c = new AesCipher(); 
        c.setKey(p.key);
        c.setIv(ctr0);
        c.setMode(6);
        c.setPadding(1);
        MacEngine mac = new MacEngine(new AesCipher(), p.key);
        mac.start();
        int i = offset;
        int blockSize = c.getBlockSize() / 8;
        
        if (forward) {        	 
            Cipher t = c.encryptor();
            // The MAC is taken over the plaintext before encryption, then run through counter
            // block 0 to form the tag, whose first tagLength bytes go to p.tag.
            byte[] mact = computeMac(p, mac, text, offset, len);
             
            try {
				t.update(mact, 0, mact.length, mact, 0);
			} catch (Exception e) {
				throw new CryptoException(e.toString());
			}  
            
            System.arraycopy(mact, 0, p.tag, 0, p.tagLength);
            // Stops one block short of the end so the final block, full or partial, always goes
            // through doFinal; e.g. len 32 with 16-byte blocks handles one block here and 16 bytes
            // below.
            for (; i < offset + len - blockSize; i += blockSize) {
              try {
				t.update(text, i, mact.length, text, i);
			} catch (Exception e) {
				throw new CryptoException(e.toString());
			}
            }
            byte[] enc;
            if (len + offset - i > 0) {
                // The trailing bytes are zero-padded to a whole block and only the real count is
                // copied back.
                enc = new byte[blockSize];
                System.arraycopy(text, i, enc, 0, len + offset - i);
            } else {
                enc = new byte[0];
            }
            byte[] out;
			try {
				out = t.doFinal(enc, 0, enc.length);
			} catch (Exception e) {
				throw new CryptoException(e.toString());
			}
            System.arraycopy(out, 0, text, i, len + offset - i);
        } else {
            //Decryption
            Cipher t = c.decryptor();
            
            // The received tag, zero-padded to a block, is run through counter block 0 first,
            // which recovers the MAC value for the check below.
            byte[] key = new byte[blockSize];
            
            try {
            System.arraycopy(p.tag, 0, key, 0, p.tagLength);            
			t.update(key, 0, key.length, key, 0);
            // update may hold back part of its input, so i advances only by what it wrote and the
            // rest goes through doFinal.
            i += t.update(text, offset, len, text, offset);
            int left = len - (i - offset);
            byte[] enc = new byte[blockSize];
            System.arraycopy(text, i, enc, 0, left);
            System.arraycopy(t.doFinal(enc, 0, enc.length), 0, text, i, left);
            } catch (Exception e) {
                throw new CryptoException(e.toString());
            }
			
            // The MAC is recomputed over the decrypted text, and every one of the tagLength bytes
            // is compared before the result is decided.
            byte[] mact = computeMac(p, mac, text, offset, len);
            boolean ok = true;
            for (int j = 0; j < p.tagLength; j++) {
                if (mact[j] != key[j]) ok = false;
            }
            if (!ok) throw new CryptoException("Failed to decrypt. Invalid Mac.");
        }
    }

    static byte[] computeMac(Parameters p, MacEngine mac, byte[] text, int offset, int len)
            throws CryptoException {

        byte[] ctr = new byte[16];
        int hasAD = 0;
        
        if (p.associatedData != null && p.associatedData.length > 0) {
        	hasAD = 1;
        }
        if (hasAD != 0) ctr[0] |= 0x40;
        // B0 flags: 0x40 when associated data exists, (tagLength-2)/2 in bits 3-5 and L-1 in bits
        // 0-2; e.g. a 16-byte tag, 12-byte nonce and some associated data give 0x40|0x38|0x02 =
        // 0x7A.
        ctr[0] |= (((p.tagLength - 2) / 2) & 0x07) << 3;
        ctr[0] |= (15 - p.nonce.length - 1) & 0x07;
        
        System.arraycopy(p.nonce, 0, ctr, 1, p.nonce.length);
        int length = len;
        // Writes the message length big-endian into the block's last bytes, e.g. 300 puts 0x2C at
        // index 15 and 0x01 at index 14.
        int i = 1;
        while (length > 0) {
            ctr[ctr.length - i] = (byte) (length & 0xff);
            length >>>= 8;
            i++;
        }
        mac.update(ctr, 0, ctr.length, null, 0);
        
		if (hasAD != 0) {
            int lengthDenotationSize;
            // The associated data length prefix is two bytes below 0xFF00, otherwise the marker
            // 0xFF 0xFE followed by four bytes.
            if (p.associatedData.length < 0xFF00) {
                lengthDenotationSize = 2;

                mac.update((byte) (p.associatedData.length >> 8));
                mac.update((byte) p.associatedData.length);
            } else {
                lengthDenotationSize = 6;

				mac.update((byte) 0xFF);
				mac.update((byte) 0xFE);

                mac.update((byte) (p.associatedData.length >> 24));
                mac.update((byte) (p.associatedData.length >> 16));
                mac.update((byte) (p.associatedData.length >> 8));
                mac.update((byte) p.associatedData.length);
            }

            mac.update(p.associatedData, 0, p.associatedData.length, null, 0);

            // Pads prefix plus associated data to a 16-byte boundary; e.g. 20 bytes of data with a
            // 2-byte prefix leave 6, so 10 zero bytes follow.
            int curLen = (p.associatedData.length + lengthDenotationSize) % 16;           
            if (curLen != 0) {
                for (int t = curLen; t != 16; t++) {
                    mac.update((byte) 0x00);
                }
            }
        }        
        mac.update(text, offset, len);                
		return mac.finish();
    }
}
