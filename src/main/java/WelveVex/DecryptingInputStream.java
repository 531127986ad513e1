/*
 * Decrypts a stream that starts with a little-endian header. The constructor reads the IV, or
 * builds one from the two nonces, then the key length, the cipher type, an encrypted key block, a
 * checksum and a trailing block. It derives a first key from the password digest through
 * computeHmac and uses it to decrypt the key block. It then derives the data key from the IV and
 * that decrypted block, and the decryptor built from it is kept for reading. read() serves bytes
 * from a buffer that fillBuffer refills with decrypted 64 KB chunks, and the chunk that completes
 * the payload is finished with decodeBlock.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends InputStream {

  private InputStream source;

  private CipherAlgorithm cipher = null;

  private StreamTransform2 decryptor = null;

  /**
   * Starts as the total length and drops by the IV and header sizes. fillBuffer compares it with
   * bytesRead to spot the last chunk.
   */
  private long remaining = 0;

  /**
   * bufferPos is the next decrypted byte to return, and bufferLength is the count of valid ones.
   * read() refills the buffer when they meet.
   */
  private int bufferLength = 0;

  private int bufferPos = 0;

  private int bytesRead = 0;

  /**
   * The constructor's local variable named buffer is a different array.
   */
  private byte[] buffer = null;

  public DecryptingInputStream(InputStream source, byte[] password,
    long length, long nonce1, long nonce2) throws IOException,
    SqlException {
    try {
      this.source = source;

      remaining = length;
      byte[] iv;

      // The length of the iv is stored in the first two bytes.
      int ivSize = readUInt16();
      int padding = 0;
      if (ivSize == 0) {
        // No iv in the stream: build a 12-byte iv from the nonces
        // (4 bytes of nonce1, 8 bytes of nonce2), padded out to 16 bytes.
        ivSize = 12;
        // The built IV is 12 + 4 = 16 bytes, and its last four stay zero.
        padding = 16 - ivSize;

        iv = new byte[ivSize + padding];

        // The low 4 bytes of nonce1 and all 8 of nonce2 are stored low byte first. For example,
        // nonce1 = 0x0102 gives iv[0]=0x02 and iv[1]=0x01.
        iv[0] = (byte) (nonce1 & 0xFF);
        iv[1] = (byte) ((nonce1 >> 8) & 0xFF);
        iv[2] = (byte) ((nonce1 >> 0x10) & 0xFF);
        iv[3] = (byte) ((nonce1 >> 0x18) & 0xFF);
        iv[4] = (byte) (nonce2 & 0xFF);
        iv[5] = (byte) ((nonce2 >> 8) & 0xFF);
        iv[6] = (byte) ((nonce2 >> 0x10) & 0xFF);
        iv[7] = (byte) ((nonce2 >> 0x18) & 0xFF);
        iv[8] = (byte) ((nonce2 >> 0x20) & 0xFF);
        iv[9] = (byte) ((nonce2 >> 0x28) & 0xFF);
        iv[10] = (byte) ((nonce2 >> 0x30) & 0xFF);
        iv[11] = (byte) ((nonce2 >> 0x38) & 0xFF);
      }
      else {
        iv = new byte[ivSize];
        readFully(iv);
        remaining -= ivSize;
      }

      // Size of the encryption header that follows.
      int encryptedSize = readUInt32();
      remaining -= 6 + encryptedSize;

      // These two 16-bit fields are read only to move past them.
      readUInt16();

      readUInt16();

      // keyLength is in bits.
      int keyLength = readUInt16();

      int cipherType = readUInt16();
      // A cipher type with its low bit clear is rejected.
      if ((cipherType & 0x01) != 1) {
        throw new SqlException(702, "Not implemented.");
      }

      // The key block is prefixed by a 16-bit length.
      byte[] result = new byte[readUInt16()];
      readFully(result);

      byte[] checksum = new byte[4];
      readFully(checksum);

      byte[] buffer = new byte[readUInt16()];
      readFully(buffer);

      cipher = CryptoFactory.createSymmetric("aes");
      CryptoUtil2.setCipherSetting(cipher, 1);

      // The base key, derived from the password.
      AbstractDigest passwordAlgo = CryptoUtil2.createMac("SHA1");
      passwordAlgo.reset();
      passwordAlgo.decodeBlock(password, 0, password.length);
      // The key is the first keyLength/8 bytes of computeHmac's output, so 128 bits gives 16
      // bytes.
      byte[] keyBytes = TextCodec.copySlice(computeHmac(passwordAlgo.getDigest()), 0,
        keyLength / 8);

      decryptor = cipher.newDecryptor(keyBytes, iv);
      byte[] decrypted = decryptor.decodeBlock(result, 0, result.length);

      // The data key, derived from the iv and the block just decrypted.
      passwordAlgo.reset();
      // Only ivSize bytes feed the digest, so a built IV contributes 12 bytes and not 16.
      passwordAlgo.encodeBlock(iv, 0, ivSize, iv, 0);
      // All of the decrypted block except its last 16 bytes is fed in.
      passwordAlgo.decodeBlock(decrypted, 0, decrypted.length - 16);
      keyBytes = TextCodec.copySlice(computeHmac(passwordAlgo.getDigest()), 0, keyLength / 8);

      // This decryptor replaces the first one, and fillBuffer uses it.
      decryptor = cipher.newDecryptor(keyBytes, iv);
      decryptor.encodeBlock(buffer, 0, buffer.length, buffer, 0);
    }
    catch(Exception ex) {
      // Every failure above, the 702 case and IOExceptions included, is rethrown as 199.
      throw new SqlException(199, "Error creating keys.");
    }
  }

  /**
   * XORs the key into 64-byte blocks of 0x36 and 0x5c, so only the first 64 key bytes count. It
   * digests each block on its own and puts the two digests one after the other. The result holds
   * both only when each digest is as long as the key.
   */
  private byte[] computeHmac(byte[] keyBytes)  {
    byte[] result = new byte[keyBytes.length * 2];
    try {
      // ipad and opad for HMAC.
      // It is padded out to 64 bytes.
      byte[] ipad = new byte[64];
      for (int i = 0; i < ipad.length; i++) {
        ipad[i] = 0x36;
        if (i < keyBytes.length) {
          ipad[i] = (byte) (ipad[i] ^ keyBytes[i]);
        }
      }

      // sha1.
      AbstractDigest sha1 = CryptoUtil2.createMac("SHA1");

      // Key padded with ipad.
      byte[] iTemp = sha1.digestAll(ipad);
      System.arraycopy(iTemp, 0, result, 0, iTemp.length);

      byte[] opad = new byte[64];
      for (int i = 0; i < opad.length; i++) {
        opad[i] = (byte) 0x5c;
        if (i < keyBytes.length) {
          opad[i] = (byte) (opad[i] ^ keyBytes[i]);
        }
      }
      iTemp = sha1.digestAll(opad);
      System.arraycopy(iTemp, 0, result, iTemp.length, iTemp.length);

      return result;
    }
    catch(Exception ex) {
      throw new SqlException(199, "Error creating keys.");
    }
  }

  private void readFully(byte[] bytes) throws IOException {
    int pos = 0;
    while (pos < bytes.length) {
      // A read may return fewer bytes than asked for, so the loop runs until the array is full.
      int n = source.read(bytes, pos, bytes.length - pos);
      if (n < 0) {
        throw new IOException("Could not read from underlying input stream.");
      }
      pos += n;
    }
  }

  private int readUInt16() throws IOException {
    return readLittleEndian(2);
  }

  private int readUInt32() throws IOException {
    return readLittleEndian(4);
  }

  private int readLittleEndian(int byteCount) throws IOException {
    byte[] bytes = new byte[byteCount];
    int value;
    for (int i = 0; i < byteCount; i++) {
      value = source.read();
      if (value == -1) {
        throw new IOException("Could not read from underlying input stream.");
      }
      bytes[i] = (byte) value;
    }
    return decodeLittleEndian(bytes, 0, byteCount);
  }

  private int decodeLittleEndian(byte[] source, int offset, int length)
    throws IOException {
    int result = 0;
    // Works from the last byte down, so {0x34, 0x12} decodes to 0x1234. Four bytes with the top
    // bit set give a negative int.
    for (int i = length - 1; i >= 0; i--) {
      result = (result << 8) + (source[offset + i] & 0xFF);
    }
    return result;
  }

  @Override
  public int read(byte[] bytes, int offset, int length) throws IOException {
    // Returns -1 at end of stream when nothing was read; otherwise the count of bytes read.
    int i = 0;
    int value;

    for (; i < length; i++) {
      value = read();
      if (value == -1) {
        break;
      }
      bytes[offset + i] = (byte) value;
    }
    // A zero-length request returns 0, not -1.
    return (i == 0 && length > 0) ? -1 : i;
  }

  @Override
  public int read() throws IOException {
    // A chunk can decrypt to zero bytes, so the loop keeps refilling until bytes appear or the
    // source ends.
    while (bufferPos >= bufferLength) {
      bufferPos = 0;
      if (!fillBuffer()) {
        return -1;
      }
    }
    // Masking keeps results in 0..255, so -1 only ever means end of stream.
    return buffer[bufferPos++] & 0xFF;
  }

  private boolean fillBuffer() throws IOException {
    byte[] src = new byte[64 * 1024];
    int size = source.read(src, 0, src.length);
    if (size < 0) {
      return false;
    }
    bytesRead += size;
    // Only bytes after the header are counted, and an exact match marks the final chunk.
    if (bytesRead == remaining) {
      // Last chunk: finish the decryption.
      try {
        buffer = decryptor.decodeBlock(src, 0, size);
      }
      catch(Exception ex) {
        throw new SqlException(199, "Error decrypting data.");
      }
      bufferLength = buffer.length;
    }
    else {
      // The output buffer leaves room for one extra cipher block.
      buffer = new byte[src.length + 16];
      try {
        // encodeBlock returns the count it wrote into buffer, and the 16 extra bytes give room for
        // one more cipher block.
        bufferLength = decryptor.encodeBlock(src, 0, size, buffer, 0);
      }
      catch(Exception ex) {
        throw new SqlException(199, "Error decrypting data.");
      }
    }
    return true;
  }
}
