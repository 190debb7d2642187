package MelroLor;

import java.io.ByteArrayOutputStream;

/**
 * A password credential stored as a hash. The hash is either kept as hex
 * (prefix SHA1SHA1:) or encrypted with AES (prefix aes256pk:).
 *
 */
final class HashedPasswordCredential extends CredentialBase
{
    // the prefix to use for the various encryption mechanisms
    private static final String PASSWORD_NO_ENCRYPTION = "SHA1SHA1:";
    private static final String PASSWORD_STATIC_AES_ENCRYPT = "aes256pk:";


    /**
     * The masked data.
     */
    private byte[] mask;

    /**
     * The salt
     */
    private byte[] salt;

    /**
     * The encoded password hash.
     */
    private String encodedHash;


    /**
     * Possible Advanced Encryption Standard implementation.
     */
    private AesEncryptor cipherEngine;

    /**
     * Key for the possible Advanced Encryption Standard implementation.
     */
    private byte[] cipherKey;


    /**
     * Creates a new empty password credential.
     */
    public HashedPasswordCredential(byte[] key) {
            this(new byte[0], new byte[0], null, key);
    }

    /**
     * Stores the values; a non-null key enables AES encryption.
     */
    public HashedPasswordCredential(byte[] mask, byte[] salt, String encodedHash, byte[] key) {
        this.mask = mask;
        this.salt = salt;
        this.encodedHash = encodedHash;

        // perhaps there is a cipher
        if ( key != null ) {
            this.cipherKey = key;
            cipherEngine = new AesEncryptor();
        }
    }


    /**
     * Encode the password
     *
     * @param clearTextValue plain text password
     * @return hex encoded hash, or the encrypted hash when a key is set
     */
     @Override
     public String encrypt(String clearTextValue)
     throws Exception
     {
         // if null hash is empty
         if (null == clearTextValue) {
             return null;
         }

         // seems to be already encrypted
         if (clearTextValue.startsWith(PASSWORD_NO_ENCRYPTION) ||
             clearTextValue.startsWith(PASSWORD_STATIC_AES_ENCRYPT)) {
             return clearTextValue;
         }

         ValueEncoder encoder = new ValueEncoder();
         encoder.setEnabled(false);
         encoder.setOffset(0);

         // hash the string, then hash the hash
         encoder.update(
             StringUtils.getBytes(
                 clearTextValue, "utf-8"));
         encoder.finish();
         encoder.update(encoder.getResult());
         encoder.finish();
         byte[] hash = encoder.getResult();

         if (cipherEngine == null) {
             return toHexHash(hash);
         } else {
             // encrypt the hash and add the prefix
             return PASSWORD_STATIC_AES_ENCRYPT +
                 StringUtils.encodeBytes(cipherEngine.encrypt(cipherKey, hash));
         }
     }


     /**
      * Transforms a byte array into a hex string prefixed with
      * "SHA1SHA1:*".
      *
      * @param hashcode byte array with the hash
      * @return the prefixed hex string
      */
     public static String toHexHash(byte[] hashcode)
	 {
			StringBuilder sb = new StringBuilder();
		    sb.append("*");
			for ( int i = 0; i < hashcode.length; i++ ) {
			    sb.append(Integer.toHexString(hashcode[i] & 0xFF | 0xFFFFFF00).substring(6));
			}
			return PASSWORD_NO_ENCRYPTION + sb.toString();
	 }


     /**
      * Verify password
      *
      */
     @Override
     public boolean verify()
     throws Exception
     {
         // get the internal hash
         byte[] hash = decodeHash(encodedHash);

         // do authentication check
         switch (mask.length)
         {
              case 0: {
                  // empty mask: fails only if a hash is present
                  if (hash != null && hash.length > 0) {
                      return false;
                  } else {
                      return true;
                  }
              }
              default: {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                buf.write(salt);
                buf.write(hash);
                byte[] input = buf.toByteArray();
                byte[] bytes =
                    StringUtils.digest(
                        "SHA1", input);
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) (mask[i] ^ bytes[i]);
                }

                bytes = StringUtils.digest("SHA1", bytes);
                if (hash.length == bytes.length) {
                    for (int i = 0; i < hash.length; i++) {
                        if (hash[i] != bytes[i]) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
         }
     }


     /**
      * Decode the internal hash into a byte array.
      *
      * @param codedHash encoded data
      * @return byte array
      */
     private byte[] decodeHash(String codedHash)
        throws Exception
     {
         // if null hash is empty
         if (null == codedHash) {
             return null;
         }

         // check if we have an aes encrypted hash
         if ( codedHash.startsWith(PASSWORD_STATIC_AES_ENCRYPT) ) {
            // cut the prefix
            String basePw = codedHash.substring(PASSWORD_STATIC_AES_ENCRYPT.length());

            // check if we have a cipher engine, otherwise we cannot decrypt
            if (cipherEngine == null) {
                 throw new Exception("AES256 Encryptor should be initialized.");
            } else {
                return cipherEngine.decrypt(cipherKey, StringUtils.decodeBytes(basePw));
            }
         }

         // an unencrypted hash
         // cut off SHA1 identifier
         if (codedHash.startsWith(PASSWORD_NO_ENCRYPTION))
            codedHash = codedHash.substring(PASSWORD_NO_ENCRYPTION.length());

         // convert hex to binary, skipping the leading character
         ByteArrayOutputStream buf = new ByteArrayOutputStream();
         int i = 1;
         Integer cod = null;
         while (i < codedHash.length()) {
            cod = Integer.valueOf(codedHash.substring(i, i + 2), 16);
            buf.write(new byte[]{(byte) cod.intValue()});
            i += 2;
         }
         return buf.toByteArray();
     }
}

// End HashedPasswordCredential.java
