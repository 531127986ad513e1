package WelveVex;

import java.security.MessageDigest;

/**
 * HMAC over a 64-byte block, per RFC 2104, using any MessageDigest supplied.
 */
class HmacUtil
   {
     /**
      * 64 is the block size of MD5, SHA-1 and SHA-256; it is wrong for SHA-384 and SHA-512, whose
      * block size is 128.
      */
     private static final int
         BLOCK_SIZE = 64,
         INNER_PAD = 0x36,
         OUTER_PAD = 0x5C;

     /**
     * Computes an HMAC of the plaintext with a key already padded to the block size.
     */

     static byte[] hmac(MessageDigest digest, byte[] key, byte[] plaintext)
       {
         // key must be at least 64 bytes, so pass it through padKey first or the loop throws
         // ArrayIndexOutOfBoundsException.
         byte[] innerPad = new byte[BLOCK_SIZE];
         for(int i = 0; i < BLOCK_SIZE; i++)
           innerPad[i] = (byte)(key[i] ^ INNER_PAD);
         byte[] outerPad = new byte[BLOCK_SIZE];
         for(int i = 0; i < BLOCK_SIZE; i++)
           outerPad[i] = (byte)(key[i] ^ OUTER_PAD);
         byte[] tempBuffer = new byte[BLOCK_SIZE + plaintext.length];
         System.arraycopy(innerPad, 0, tempBuffer, 0, BLOCK_SIZE);
         System.arraycopy(plaintext, 0, tempBuffer, BLOCK_SIZE,  plaintext.length);
         // Inner hash H((K xor ipad) || message); the outer hash below is H((K xor opad) ||
         // inner).
         tempBuffer = digest.digest(tempBuffer);
         byte[] digestBytes = new byte[BLOCK_SIZE + tempBuffer.length];
         System.arraycopy(outerPad, 0, digestBytes, 0, BLOCK_SIZE);
         System.arraycopy(tempBuffer, 0, digestBytes, BLOCK_SIZE, tempBuffer.length);
         return digest.digest(digestBytes);
       }

     /**
     * Pads a key according to HMAC specification.
     * @param digest The digest algorithm to be used.
     * @param key The key to be padded.
     * @return The padded key.
     */

     static byte[] padKey(MessageDigest digest, byte[] key)
       {
         // Keys longer than one block are first hashed; shorter keys are padded with zeros to 64
         // bytes.
         if(key.length > BLOCK_SIZE) key = digest.digest(key);
         byte[] paddedKey = new byte[BLOCK_SIZE];
         System.arraycopy(key, 0, paddedKey, 0, Math.min(BLOCK_SIZE, key.length));
         return paddedKey;
       }

  }
