/*
 * Encrypts, decrypts and checksums wrap-token payloads with a key whose algorithm is chosen by an
 * encryption type number. The constructor maps that etype to a checksum code and a seal code. The
 * public entry points switch on those codes, or on the etype itself, to reach one of three
 * families: DES-CBC under an XOR-complemented key, RC4 keyed through chained HMAC-MD5 steps, or a
 * CTS cipher with a truncated HMAC-SHA1 tag whose keys come from cbcEncryptBlocks and nFoldKey.
 * Fields are set only in the constructor, so calls need no particular order.
 */
package WelveVex;

import java.util.Arrays;

class KerberosCipher
{
  private static final int checksumType = 22;
  private static final int usageKeySign = 23;
  private static final int usageKeySeal = 24;
  private static final int blockSizeDes = 8;
  private static final int keyLenDes = 8;
  private static final int keyLenAes128 = 16;
  private static final int keyLenAes128Alt = 16;
  private static final int checksumLenDes = 8;
  private static final int checksumLenAes = 12;
  private static final int confounderLen = 15;
  /**
   * Shared all-zero IVs, 8 bytes for the DES paths and 16 for the CTS and CBC derivation paths;
   * being static, any write into them would change every later call of every instance.
   */
  private static final byte[] zeroIv8 = new byte[8];
  private static final byte[] zeroIv16 = new byte[16];
  /**
   * Fixed at construction; encryptWithHmac and encryptAndSign switch on it directly, while the
   * other entry points switch on the two codes derived from it.
   */
  private int etype;
  private int checksumAlgorithm;
  private int sealAlgorithm;
  /**
   * The caller's array is kept without copying, so later changes the caller makes to it reach
   * every following operation.
   */
  private byte[] key;
  
  public KerberosCipher(int etype, byte[] key)
  {
    this.etype = etype;
    this.key = key;
    // Etypes 17 and 18 get -1 for both codes, so the code-based switches reject them and they work
    // only through encryptWithHmac and encryptAndSign. Any etype not listed throws here, so no
    // instance holds an unlisted etype.
    switch (this.etype)
    {
    case 3: 
    case 1: 
      this.checksumAlgorithm = 0;
      this.sealAlgorithm = 0;
      break;
    case 16: 
      this.checksumAlgorithm = 1024;
      this.sealAlgorithm = 512;
      break;
    case 23: 
      this.checksumAlgorithm = 4352;
      this.sealAlgorithm = 4096;
      break;
    case 17: 
    case 18: 
      this.checksumAlgorithm = -1;
      this.sealAlgorithm = -1;
      break;
    default: 
      throw new IllegalArgumentException("Unsupported encryption type: " + this.etype);
    }
  }
  
  /**
   * Returns the checksum code chosen in the constructor, not the etype; for etypes 17 and 18 this
   * is -1.
   */
  public int getChecksumType()
  {
    return this.checksumAlgorithm;
  }
  
  /**
   * An unsealed request gets 65535 whatever the etype; a sealed one gets the seal code, e.g. 4096
   * for etype 23 and 0 for etypes 1 and 3.
   */
  public int getSealSize(boolean sealed)
  {
    if (!sealed) {
      return 65535;
    }
    return this.sealAlgorithm;
  }
  
  /**
   * Seal code 0 decrypts under the XOR-complemented DES key, and 4096 takes the RC4 path with the
   * key as stored; every other code, including -1, throws. Output needs room at outputOffset for
   * the decrypted length less the 8 confounder bytes and the padding.
   */
  public void decryptWrapToken(WrapToken token, byte[] input, int offset, int length, byte[] output, int outputOffset)
    throws Exception
  {
    switch (this.sealAlgorithm)
    {
    case 0: 
      unwrapWrapToken(token, complementKey(this.key), input, offset, length, output, outputOffset);
      break;
    case 4096: 
      unwrapHmacWrapToken(token, this.key, input, offset, length, output, outputOffset);
      break;
    default: 
      throw new IllegalArgumentException("Unsupported seal algorithm: " + this.sealAlgorithm);
    }
  }
  
  /**
   * Takes the same seal codes as decryptWrapToken. The DES branch passes the key as stored because
   * wrapTokenDes complements it itself, whereas decryptWrapToken complements before calling, so
   * both directions end up on the same complemented key.
   */
  public void encryptWrapToken(WrapToken token, byte[] prefix, byte[] data, int offset, int length, byte[] suffix, ByteArrayBuffer output)
    throws Exception
  {
    switch (this.sealAlgorithm)
    {
    case 0: 
      wrapTokenDes(this.key, prefix, data, offset, length, suffix, output);
      break;
    case 4096: 
      wrapTokenHmac(token, this.key, prefix, data, offset, length, suffix, output);
      break;
    default: 
      throw new IllegalArgumentException("Unsupported seal algorithm: " + this.sealAlgorithm);
    }
  }
  
  /**
   * Only etypes 17 and 18 reach encryptAesHmac; usage is folded into the derived keys inside the
   * CTS core.
   */
  public void encryptWithHmac(GssWrapToken2 token, byte[] input, int offset, int length, byte[] output, int outputOffset, int usage)
    throws Exception
  {
    switch (this.etype)
    {
    case 17: 
    case 18: 
      encryptAesHmac(token, this.key, input, offset, length, output, outputOffset, usage);
      break;
    default: 
      throw new IllegalArgumentException("Unsupported etype: " + this.etype);
    }
  }
  
  /**
   * Only etypes 17 and 18 are accepted. The result is the CTS output for prefix, data and suffix
   * joined together, followed by a 12-byte HMAC-SHA1 tag, built by encryptCtsCore without a
   * confounder.
   */
  public byte[] encryptAndSign(byte[] prefix, byte[] suffix, byte[] data, int offset, int length, int usage)
    throws Exception
  {
    switch (this.etype)
    {
    case 17: 
    case 18: 
      return encryptAesSign(prefix, suffix, data, offset, length, usage);
    }
    throw new IllegalArgumentException("Unsupported etype: " + this.etype);
  }
  
  /**
   * Codes 0 and 512 run DES-CBC over the range with iv as the IV and call decrypt. Code 4352
   * (etype 23) takes the first 8 bytes of iv as salt for checksumMd5. An iv shorter than 8 bytes
   * makes the copy throw.
   */
  public byte[] computeChecksum(byte[] iv, byte[] data, int offset, int length)
    throws Exception
  {
    Object salt;
    switch (this.checksumAlgorithm)
    {
    case 0: 
    case 512: 
      SessionCipher cipherState = newHmacDes(this.key, iv);
      cipherState.setInput(data, offset, length);
      cipherState.decrypt();
      return cipherState.getOutput();
    case 4352: 
      // An 8-byte iv is used as it is; a 16-byte iv, for instance, is cut down to its first 8
      // bytes.
      if (iv.length == 8)
      {
        salt = iv;
      }
      else
      {
        salt = new byte[8];
        System.arraycopy(iv, 0, salt, 0, 8);
      }
      return checksumMd5(this.key, 24, (byte[])salt, data, offset, length);
    }
    throw new IllegalArgumentException("Unsupported signing algorithm: " + this.checksumAlgorithm);
  }
  
  /**
   * Same dispatch as computeChecksum, but the DES path calls encrypt and the 4352 path uses
   * hmacMd5Sign, which differs from checksumMd5 only in the final RC4 call.
   */
  public byte[] verifyChecksum(byte[] iv, byte[] data, int offset, int length)
    throws Exception
  {
    Object salt;
    switch (this.checksumAlgorithm)
    {
    case 0: 
    case 512: 
      SessionCipher cipherState = newHmacDes(this.key, iv);
      cipherState.setInput(data, offset, length);
      cipherState.encrypt();
      return cipherState.getOutput();
    case 4352: 
      if (iv.length == 8)
      {
        salt = iv;
      }
      else
      {
        salt = new byte[8];
        System.arraycopy(iv, 0, salt, 0, 8);
      }
      return hmacMd5Sign(this.key, (byte[])salt, data, offset, length);
    }
    throw new IllegalArgumentException("Unsupported signing algorithm: " + this.checksumAlgorithm);
  }
  
  /**
   * Builds a 5-byte constant from usage in big-endian order with -103 as the last byte, derives a
   * key from baseKey through cbcEncryptBlocks, and runs HMAC-SHA1 over the data range with that
   * key. Example: usage 23 gives the bytes 0, 0, 0, 23, -103.
   */
  public byte[] computeHmacChecksum(byte[] baseKey, int usage, byte[] data, int offset, int length)
    throws Exception
  {
    byte[] constant = new byte[5];
    constant[0] = ((byte)(usage >> 24 & 0xFF));
    constant[1] = ((byte)(usage >> 16 & 0xFF));
    constant[2] = ((byte)(usage >> 8 & 0xFF));
    constant[3] = ((byte)(usage & 0xFF));
    constant[4] = -103;
    byte[] derivedKey = cbcEncryptBlocks(baseKey, constant);
    byte[] mac = Converters.hmac("HMACSHA1", derivedKey, Arrays.copyOfRange(data, offset, offset + length));
    // A standard HMAC-SHA1 is 20 bytes, so the usual result is the truncation to the first 12. An
    // exact 12 is returned unchanged, and anything shorter throws.
    if (mac.length == 12) {
      return mac;
    }
    if (mac.length > 12)
    {
      byte[] truncated = new byte[12];
      System.arraycopy(mac, 0, truncated, 0, 12);
      return truncated;
    }
    throw new IllegalArgumentException("checksum size too short: " + mac.length + "; expecting : " + 12);
  }
  
  /**
   * Static lookup that needs no instance. It accepts etypes 19 and 20, which the constructor
   * rejects, and throws for unknown etypes instead of returning a default.
   */
  public static int getKeySize(int etype)
  {
    switch (etype)
    {
    case 1: 
    case 3: 
      return 8;
    case 16: 
      return 20;
    case 17: 
      return 12;
    case 18: 
      return 12;
    case 19: 
      return 16;
    case 20: 
      return 24;
    case 23: 
      return 8;
    }
    throw new IllegalArgumentException("Unsupported encryption type: " + etype);
  }
  
  /**
   * A null on either side, including both null, yields false. Otherwise the lengths must match,
   * and the first differing byte ends the scan.
   */
  public static boolean arraysEqual(byte[] first, byte[] second)
  {
    if ((first == null) || (second == null)) {
      return false;
    }
    if (first.length != second.length) {
      return false;
    }
    for (int i = 0; i < first.length; i++) {
      if (first[i] != second[i]) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * XORs every byte with 0xF0 into a new array, e.g. 0x13 becomes 0xE3, and leaves the input
   * untouched. Keys longer than 8 bytes throw; shorter ones are complemented at their own length.
   */
  private static byte[] complementKey(byte[] desKey)
    throws Exception
  {
    if (desKey.length > 8) {
      throw new IllegalArgumentException("Invalid DES Key!");
    }
    byte[] result = new byte[desKey.length];
    for (int i = 0; i < desKey.length; i++) {
      result[i] = ((byte)(desKey[i] ^ 0xF0));
    }
    return result;
  }
  
  /**
   * Expects desKey already complemented, since decryptWrapToken passes complementKey(key). The
   * whole range is decrypted with DES-CBC and a zero IV before the plaintext is split.
   */
  private void unwrapWrapToken(WrapToken token, byte[] desKey, byte[] input, int offset, int length, byte[] output, int outputOffset)
  {
    SessionCipher cipherState = newHmacDes(desKey, zeroIv8);
    
    cipherState.setInput(input, offset, length);
    cipherState.decrypt();
    byte[] plain = cipherState.getOutput();
    
    // The final decrypted byte holds the pad count and must be 1..8; the first 8 bytes are the
    // confounder and are copied to the token, and output gets the payload in between.
    byte padding = plain[(plain.length - 1)];
    if ((padding < 1) || (padding > 8)) {
      throw new IllegalArgumentException("Invalid padding on Wrap Token");
    }
    // Example: 32 decrypted bytes ending in pad 5 leave 32 - 8 - 5 = 19 payload bytes. The pad
    // byte is signed, so values of 0x80 and above read as negative and fail the range check. After
    // that check, padding is a valid PADDING_TABLE index from 1 to 8.
    int copyLength = plain.length - 8 - padding;
    token.checksum3 = WrapToken.PADDING_TABLE[padding];
    System.arraycopy(plain, 8, output, outputOffset, copyLength);
    System.arraycopy(plain, 0, token.confounder2, 0, 8);
  }
  
  /**
   * Joins prefix, the payload range and suffix into one buffer and encrypts it with DES-CBC under
   * the complemented key and a zero IV. newHmacDes requests no padding and this method adds none,
   * so any padding the format needs must arrive in prefix or suffix.
   */
  private void wrapTokenDes(byte[] desKey, byte[] prefix, byte[] data, int offset, int length, byte[] suffix, ByteArrayBuffer output)
    throws Exception
  {
    SessionCipher cipherState = newHmacDes(complementKey(desKey), zeroIv8);
    
    byte[] combined = new byte[prefix.length + length + suffix.length];
    
    System.arraycopy(prefix, 0, combined, 0, prefix.length);
    System.arraycopy(data, offset, combined, prefix.length, length);
    System.arraycopy(suffix, 0, combined, prefix.length + length, suffix.length);
    
    cipherState.setInput(combined);
    cipherState.encrypt();
    
    byte[] encrypted = cipherState.getOutput();
    
    output.write(encrypted);
  }
  
  /**
   * Seal code 4096 comes with checksum code 4352, so computeChecksum takes its RC4 branch here.
   * Its salt is the first 8 bytes of token.checksum and its data the first 8 bytes of
   * token.confounder. The first 4 bytes of that result then feed the stream-key derivation in
   * hmacMd5WrapSign.
   */
  private void unwrapHmacWrapToken(WrapToken token, byte[] rc4Key, byte[] input, int offset, int length, byte[] output, int outputOffset)
    throws Exception
  {
    byte[] checksum = computeChecksum(token.checksum, token.confounder, 0, 8);
    
    byte[] plain = hmacMd5WrapSign(rc4Key, zeroIv8, input, offset, length, checksum);
    
    // Same rule as the DES path: a pad of 1 to 8 in the last byte and an 8-byte confounder at the
    // front.
    byte padding = plain[(plain.length - 1)];
    if ((padding < 1) || (padding > 8)) {
      throw new IllegalArgumentException("Invalid padding on Wrap Token");
    }
    token.checksum3 = WrapToken.PADDING_TABLE[padding];
    System.arraycopy(plain, 8, output, outputOffset, plain.length - 8 - padding);
    System.arraycopy(plain, 0, token.confounder2, 0, 8);
  }
  
  /**
   * Builds the same joined buffer as wrapTokenDes but encrypts it with RC4. The stream key is
   * derived from the token's sequence number, written into 4 bytes by ByteArrayBuffer.putInt.
   */
  private void wrapTokenHmac(WrapToken token, byte[] rc4Key, byte[] prefix, byte[] data, int offset, int length, byte[] suffix, ByteArrayBuffer output)
    throws Exception
  {
    byte[] combined = new byte[prefix.length + length + suffix.length];
    
    System.arraycopy(prefix, 0, combined, 0, prefix.length);
    System.arraycopy(data, offset, combined, prefix.length, length);
    System.arraycopy(suffix, 0, combined, prefix.length + length, suffix.length);
    
    byte[] sequence = new byte[4];
    ByteArrayBuffer.putInt(sequence, 0, token.getSequenceNumber());
    
    byte[] sealed = hmacMd5Finish(rc4Key, sequence, combined);
    output.write(sealed);
  }
  
  /**
   * Goes through encryptRc4Usage to decryptCtsCore without confounder stripping, so the 12-byte
   * tag at the end of the range is checked first and a mismatch throws. The copy then skips the
   * first 16 plaintext bytes and drops the last 16: a 64-byte plaintext writes 32 bytes at
   * outputOffset. Plaintext under 32 bytes gives a negative length, and the copy throws.
   */
  private void encryptAesHmac(GssWrapToken2 token, byte[] baseKey, byte[] input, int offset, int length, byte[] output, int outputOffset, int usage)
    throws Exception
  {
    byte[] plain = encryptRc4Usage(baseKey, usage, zeroIv16, input, offset, length);
    
    System.arraycopy(plain, 16, output, outputOffset, plain.length - 16 - 16);
  }
  
  /**
   * Runs the CTS core over prefix, data and suffix with this.key and appends the 12-byte tag; e.g.
   * 16 + 10 + 16 = 42 input bytes give a 54-byte result, because the result is sized as input plus
   * 12.
   */
  private byte[] encryptAesSign(byte[] prefix, byte[] suffix, byte[] data, int offset, int length, int usage)
    throws Exception
  {
    byte[] combined = new byte[prefix.length + length + suffix.length];
    
    System.arraycopy(prefix, 0, combined, 0, prefix.length);
    System.arraycopy(data, offset, combined, prefix.length, length);
    System.arraycopy(suffix, 0, combined, prefix.length + length, suffix.length);
    
    return decryptRc4Usage(this.key, usage, zeroIv16, combined, 0, combined.length);
  }
  
  /**
   * Runs decryptCtsCore with hasConfounder false, while decryptRc4Usage below runs encryptCtsCore.
   */
  private byte[] encryptRc4Usage(byte[] baseKey, int usage, byte[] iv, byte[] data, int offset, int length)
    throws Exception
  {
    return decryptCtsCore(baseKey, usage, iv, data, offset, length, false);
  }
  
  private byte[] decryptRc4Usage(byte[] baseKey, int usage, byte[] iv, byte[] data, int offset, int length)
    throws Exception
  {
    return encryptCtsCore(baseKey, usage, iv, data, offset, length, false);
  }
  
  /**
   * These two variants prepend a random 16-byte confounder on encryption and strip it on
   * decryption, around the same cores.
   */
  private byte[] decryptCts(byte[] baseKey, int usage, byte[] iv, byte[] data, int offset, int length)
    throws Exception
  {
    return decryptCtsCore(baseKey, usage, iv, data, offset, length, true);
  }
  
  private byte[] encryptCts(byte[] baseKey, int usage, byte[] iv, byte[] data, int offset, int length)
    throws Exception
  {
    return encryptCtsCore(baseKey, usage, iv, data, offset, length, true);
  }
  
  /**
   * Derives the RC4 key in two HMAC-MD5 steps: first over four zero bytes keyed by rc4Key, then
   * over the 8-byte salt keyed by that result. RC4 then runs with an empty IV over the data range.
   */
  private byte[] checksumMd5(byte[] rc4Key, int usage, byte[] salt, byte[] data, int offset, int length)
    throws Exception
  {
    byte[] zeroes = new byte[4];
    byte[] signKey = Converters.hmac("HMACMD5", rc4Key, zeroes);
    
    byte[] streamKey = Converters.hmac("HMACMD5", signKey, salt);
    
    SessionCipher rc4 = new SessionCipher("RC4");
    rc4.setKey(streamKey);
    byte[] emptyIv = new byte[0];
    rc4.setIv(emptyIv);
    rc4.setInput(data, offset, length);
    rc4.encrypt();
    
    return rc4.getOutput();
  }
  
  /**
   * Uses the same two-step key derivation as checksumMd5; the only difference is that the final
   * RC4 call is decrypt.
   */
  private byte[] hmacMd5Sign(byte[] rc4Key, byte[] salt, byte[] data, int offset, int length)
    throws Exception
  {
    byte[] zeroes = new byte[4];
    byte[] signKey = Converters.hmac("HMACMD5", rc4Key, zeroes);
    byte[] streamKey = Converters.hmac("HMACMD5", signKey, salt);
    
    SessionCipher rc4 = new SessionCipher("RC4");
    rc4.setKey(streamKey);
    byte[] emptyIv = new byte[0];
    rc4.setIv(emptyIv);
    rc4.setInput(data, offset, length);
    rc4.decrypt();
    
    return rc4.getOutput();
  }
  
  /**
   * Complements the first 16 key bytes with 0xF0 before the two-step HMAC-MD5 derivation, and uses
   * the first 4 bytes of checksum as the second HMAC input. The key must have at least 16 bytes
   * and checksum at least 4, or the loop and the copy throw.
   */
  private byte[] hmacMd5WrapSign(byte[] rc4Key, byte[] iv, byte[] data, int offset, int length, byte[] checksum)
    throws Exception
  {
    byte[] complemented = new byte[rc4Key.length];
    for (int i = 0; i <= 15; i++) {
      complemented[i] = ((byte)(rc4Key[i] ^ 0xF0));
    }
    byte[] zeroes = new byte[4];
    byte[] baseKey = Converters.hmac("HMACMD5", complemented, zeroes);
    
    byte[] sequence = new byte[4];
    System.arraycopy(checksum, 0, sequence, 0, sequence.length);
    byte[] streamKey = Converters.hmac("HMACMD5", baseKey, sequence);
    
    SessionCipher rc4 = new SessionCipher("RC4");
    rc4.setKey(streamKey);
    byte[] emptyIv = new byte[0];
    rc4.setIv(emptyIv);
    rc4.setInput(data, offset, length);
    rc4.encrypt();
    
    return rc4.getOutput();
  }
  
  /**
   * Same derivation as hmacMd5WrapSign, except that the second HMAC input is the caller's 4-byte
   * sequence and the whole data array is encrypted.
   */
  private byte[] hmacMd5Finish(byte[] rc4Key, byte[] sequence, byte[] data)
    throws Exception
  {
    byte[] complemented = new byte[rc4Key.length];
    for (int i = 0; i <= 15; i++) {
      complemented[i] = ((byte)(rc4Key[i] ^ 0xF0));
    }
    byte[] zeroes = new byte[4];
    byte[] baseKey = Converters.hmac("HMACMD5", complemented, zeroes);
    
    byte[] streamKey = Converters.hmac("HMACMD5", baseKey, sequence);
    
    SessionCipher rc4 = new SessionCipher("RC4");
    rc4.setKey(streamKey);
    byte[] emptyIv = new byte[0];
    rc4.setIv(emptyIv);
    rc4.setInput(data);
    rc4.encrypt();
    
    return rc4.getOutput();
  }
  
  /**
   * Derives the cipher key with -86 as the constant's last byte and encrypts with CTS and no
   * padding. It then derives a second key with 85 as the last byte and appends a 12-byte HMAC-SHA1
   * of the plaintext, confounder included, rather than of the ciphertext. decryptCtsCore
   * recomputes the tag the same way, so the two must stay in step.
   */
  private byte[] encryptCtsCore(byte[] baseKey, int usage, byte[] iv, byte[] data, int offset, int length, boolean withConfounder)
    throws Exception
  {
    byte[] constant = new byte[5];
    // Usage goes in big-endian order; usage 0x00010203 gives the bytes 0, 1, 2, 3.
    constant[0] = ((byte)(usage >> 24 & 0xFF));
    constant[1] = ((byte)(usage >> 16 & 0xFF));
    constant[2] = ((byte)(usage >> 8 & 0xFF));
    constant[3] = ((byte)(usage & 0xFF));
    constant[4] = -86;
    byte[] encryptionKey = cbcEncryptBlocks(baseKey, constant);
    
    byte[] confounder = null;
    byte[] plain;
    if (withConfounder)
    {
      // With 16 random bytes leading the plaintext, two encryptions of equal data differ;
      // decryptCtsCore with hasConfounder true strips them again.
      confounder = CryptoUtil.randomBytes(16);
      plain = new byte[confounder.length + length];
      System.arraycopy(confounder, 0, plain, 0, confounder.length);
      System.arraycopy(data, offset, plain, confounder.length, length);
    }
    else
    {
      plain = new byte[length];
      System.arraycopy(data, offset, plain, 0, length);
    }
    // Sized for the ciphertext plus the 12-byte tag, so the ciphertext must be no longer than the
    // plaintext for the copies below to fit.
    byte[] result = new byte[plain.length + 12];
    
    CipherWrapper cipher = newCipher(encryptionKey, iv, "CTS", "NONE");
    
    cipher.setKey(plain);
    cipher.finish();
    byte[] encrypted = cipher.getOutput();
    
    // The same array is reused, so only the last byte changes and the usage bytes carry over into
    // the integrity key.
    constant[4] = 85;
    byte[] integrityKey = cbcEncryptBlocks(baseKey, constant);
    
    byte[] mac = hmacSha1Truncated(integrityKey, plain);
    
    System.arraycopy(encrypted, 0, result, 0, encrypted.length);
    System.arraycopy(mac, 0, result, encrypted.length, mac.length);
    
    return result;
  }
  
  /**
   * Treats the last 12 bytes of the range as the tag and decrypts only what precedes it, so length
   * must be at least 12. Example: length 60 decrypts 48 bytes and compares against data[offset+48]
   * through data[offset+59]; with hasConfounder the first 16 plaintext bytes are then dropped,
   * returning 32.
   */
  private byte[] decryptCtsCore(byte[] baseKey, int usage, byte[] iv, byte[] data, int offset, int length, boolean hasConfounder)
    throws Exception
  {
    byte[] constant = new byte[5];
    constant[0] = ((byte)(usage >> 24 & 0xFF));
    constant[1] = ((byte)(usage >> 16 & 0xFF));
    constant[2] = ((byte)(usage >> 8 & 0xFF));
    constant[3] = ((byte)(usage & 0xFF));
    constant[4] = -86;
    
    int macLength = 12;
    
    byte[] encryptionKey = cbcEncryptBlocks(baseKey, constant);
    
    CipherWrapper cipher = newCipher(encryptionKey, iv, "CTS", "NONE");
    
    cipher.setKey(data, offset, length - macLength);
    cipher.reset();
    byte[] plain = cipher.getOutput();
    
    constant[4] = 85;
    byte[] integrityKey = cbcEncryptBlocks(baseKey, constant);
    
    // hmacSha1Truncated either returns exactly 12 bytes or throws, so the comparison below always
    // runs, and the first differing byte stops it.
    byte[] mac = hmacSha1Truncated(integrityKey, plain);
    
    boolean mismatch = false;
    int macOffset = offset + length - macLength;
    if (mac.length >= macLength) {
      for (int index = 0; index < macLength; index++) {
        if (mac[index] != data[(macOffset + index)])
        {
          mismatch = true;
          break;
        }
      }
    }
    if (mismatch) {
      throw new IllegalArgumentException("Checksum failed");
    }
    // The tag also covers the confounder, so stripping happens only after the check has passed.
    if (hasConfounder)
    {
      byte[] stripped = new byte[plain.length - 16];
      System.arraycopy(plain, 16, stripped, 0, stripped.length);
      return stripped;
    }
    return plain;
  }
  
  private static CipherWrapper newCipher(byte[] key, byte[] iv, String mode, String padding)
  {
    CipherWrapper cipher = new CipherWrapper();
    cipher.setModeName(mode);
    cipher.setPaddingName(padding);
    cipher.setIv(iv);
    cipher.setNonce(key);
    
    return cipher;
  }
  
  /**
   * Builds DES in CBC mode with no padding; every DES path in this class gets its cipher here.
   */
  private static SessionCipher newHmacDes(byte[] key, byte[] iv)
  {
    SessionCipher cipherState = new SessionCipher("DES");
    cipherState.setKey(key);
    cipherState.setIv(iv);
    cipherState.setPaddingName("NONE");
    cipherState.setModeName("CBC");
    return cipherState;
  }
  
  // Derives a key of the base key's length by repeatedly encrypting the (n-folded) constant
  private static byte[] cbcEncryptBlocks(byte[] key, byte[] constant)
    throws Exception
  {
    CipherWrapper cipher = newCipher(key, zeroIv16, "CBC", "NONE");
    
    // The block size the cipher reports decides whether the constant is n-folded first; a 5-byte
    // constant is folded whenever that value is not 5.
    int blockSize = StringUtil2.toInt(cipher.getConfig("BlockSize"), 0);
    if (constant.length != blockSize) {
      constant = nFoldKey(constant, blockSize);
    }
    int keyLength = key.length;
    
    byte[] block = constant;
    byte[] result = new byte[keyLength];
    
    int position = 0;
    // Each round encrypts the previous round's output and copies at most the bytes still missing.
    // If each round yields 16 bytes, a 32-byte key takes two rounds and a 16-byte key one.
    while (position < key.length)
    {
      cipher.setKey(block);
      cipher.finish();
      byte[] encrypted = cipher.getOutput();
      int count = Math.min(keyLength - position, encrypted.length);
      System.arraycopy(encrypted, 0, result, position, count);
      position += count;
      block = encrypted;
    }
    return result;
  }
  
  /**
   * A standard HMAC-SHA1 is 20 bytes and only the first 12 are kept; a shorter MAC would make the
   * copy throw.
   */
  private static byte[] hmacSha1Truncated(byte[] key, byte[] data)
    throws Exception
  {
    byte[] mac = Converters.hmac("HMACSHA1", key, data);
    byte[] truncated = new byte[12];
    System.arraycopy(mac, 0, truncated, 0, 12);
    return truncated;
  }
  
  // n-fold: stretches or shrinks the input to outputBits bits
  private static byte[] nFoldKey(byte[] input, int outputBits)
  {
    int inputLength = input.length;
    
    int outputLength = outputBits >> 3;
    // Euclid's algorithm on the two byte lengths, then their lcm: 8 output bytes from 5 input
    // bytes give gcd 1 and lcm 40, so the loop below runs 40 times.
    int gcd = outputLength;
    int rest = inputLength;
    while (rest != 0)
    {
      int previous = rest;
      rest = gcd % rest;
      gcd = previous;
    }
    int lcm = outputLength * inputLength / gcd;
    
    byte[] result = new byte[outputLength];
    Arrays.fill(result, (byte)0);
    int carry = 0;
    // Walks positions from last to first so that carries move toward lower indexes. Each position
    // adds an 8-bit window of the input, rotated further on each repetition, plus the running
    // carry into result[index % outputLength].
    for (int index = lcm - 1; index >= 0; index--)
    {
      // bit gives the starting bit of this position's window within the input, reduced modulo the
      // input's bit length.
      int bit = (inputLength << 3) - 1 + ((inputLength << 3) + 13) * (index / inputLength) + (inputLength - index % inputLength << 3);
      
      bit %= (inputLength << 3);
      
      int byteIndex = (bit >>> 3) % inputLength;
      // Reading two adjacent bytes lets a window that crosses a byte boundary be shifted out in
      // one step.
      int pair = (input[((inputLength - 1 - byteIndex) % inputLength)] & 0xFF) << 8 | input[((inputLength - byteIndex) % inputLength)] & 0xFF;
      
      carry += ((pair >>> (bit & 0x7) + 1 & 0xFF) + (result[(index % outputLength)] & 0xFF));
      result[(index % outputLength)] = ((byte)(carry & 0xFF));
      carry >>>= 8;
    }
    // A carry left over after the loop is added back in from the last byte downward, an end-around
    // addition.
    if (carry != 0) {
      for (int position = outputLength - 1; position >= 0; position--)
      {
        carry += (result[position] & 0xFF);
        result[position] = ((byte)(carry & 0xFF));
        carry >>>= 8;
      }
    }
    return result;
  }
}
