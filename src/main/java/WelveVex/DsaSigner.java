/*
 * Implements DSA key generation, signing and verification with BigInteger arithmetic. The domain
 * parameters p, q, g and the key pair x, y live in fields that every method shares. They come from
 * setParameters, from generateParameters on the first openBlock call, or from
 * generateFipsParameters through getParametersGenerating, and reset clears them. signHash and
 * verifyHash throw unless g is set, and signing also needs x. The inherited count field holds the
 * prime size in bits, and items lists the permitted sizes.
 */
package WelveVex;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class DsaSigner
  extends AbstractBlockWriter
{
  private static BigInteger TWO = BigInteger.valueOf(2L);
  /**
   * 2^160, the modulus for seed arithmetic during FIPS generation.
   */
  private static BigInteger twoPow160 = TWO.pow(160);
  /**
   * Candidate counter of the last FIPS prime search, zeroed by reset.
   */
  private int counter = 0;
  private AbstractDigest digest = new Sha1Digest2();
  
  private BigInteger prime = null;
  private BigInteger subgroupOrder = null;
  private BigInteger generator = null;
  private BigInteger publicKey = null;
  private BigInteger privateKey = null;
  private BigInteger seed = null;
  private boolean fipsMode = false;
  /**
   * 0 writes r and s as a raw fixed-width concatenation and 1 as a DER sequence; any other value
   * makes signHash throw.
   */
  private int signatureFormat = 0;
  
  public DsaSigner()
  {
    this(false);
  }
  
  public DsaSigner(boolean fipsMode)
  {
    this.fipsMode = fipsMode;
    // Allowed prime sizes run from 512 to 4096 bits in steps of 64, with 1024 as the default.
    items = new KeySizeRange[] { new KeySizeRange(512, 4096, 64) };
    count = 1024;
  }
  
  public void setSignatureFormat(int format)
  {
    signatureFormat = format;
  }
  
  public byte[] signHash(byte[] hash)
    throws ProviderException
  {
    if (hash == null) {
      throw new NullParameterException("rgbHash");
    }
    if (generator == null) {
      throw new ProviderException("DSA parameters not set.");
    }
    if (privateKey == null) {
      throw new ProviderException("Cannot sign without a private key.");
    }
    byte[] sig = null;
    
    // r and s are each byteSize bytes wide; a 160-bit q gives 20 bytes, so a raw signature is 40
    // bytes.
    int byteSize = subgroupOrder.bitLength() / 8;
    byte[] bytes;
    // Retries with a fresh random k until r and s both have the full byte length.
    for (;;)
    {
      bytes = CryptoUtil2.randomBytes(byteSize);
      BigInteger k = new BigInteger(1, bytes);
      // k must lie in 1..q-1; a draw of zero, or of q or more, is discarded and the loop draws
      // again.
      if ((!k.equals(BigInteger.ZERO)) && (k.compareTo(subgroupOrder) < 0))
      {
        BigInteger digest = new BigInteger(1, hash);
        // r = (g^k mod p) mod q and s = k^-1 (H + x r) mod q, where H is the hash read as an
        // unsigned integer.
        BigInteger r = generator.modPow(k, prime).mod(subgroupOrder);
        BigInteger s = k.modInverse(subgroupOrder).multiply(digest.add(privateKey.multiply(r))).mod(subgroupOrder);
        byte[] r1 = CryptoUtil2.toUnsignedBytes(r);
        byte[] s1 = CryptoUtil2.toUnsignedBytes(s);
        // A shorter r would shift s in the raw layout, so such a k is thrown away rather than
        // padded.
        if ((r1.length == byteSize) && (s1.length == byteSize))
        {
          if (signatureFormat == 0)
          {
            sig = new byte[r1.length + s1.length];
            System.arraycopy(r1, 0, sig, 0, r1.length);
            System.arraycopy(s1, 0, sig, r1.length, s1.length);
          }
          else
          {
            if (signatureFormat != 1) {
              throw new ProviderException("Unknown signature format");
            }
            sig = CryptoUtil2.encodeDerSignature(r1, s1);
          }
          return sig;
        }
      }
    }
  }
  
  private void generateParameters()
    throws ProviderException
  {
    int lSize = 0;
    Random random = new SecureRandom();
    // Only a count in 512..4096 that is a multiple of 64 sets lSize: 160 bits below 2048 and 256
    // from 2048 up. Otherwise lSize stays 0 and TWO.pow(-1) throws ArithmeticException.
    if ((count >= 512) && (count <= 4096) && (count % 64 == 0)) {
      lSize = count < 2048 ? 160 : 256;
    }
    BigInteger min = TWO.pow(lSize - 1);
    BigInteger max = TWO.pow(lSize).subtract(BigInteger.ONE);
    BigInteger nmin = TWO.pow(count - 1);
    BigInteger nmax = TWO.pow(count).subtract(BigInteger.ONE);
    do
    {
      // Draws q of exactly lSize bits, then p of exactly count bits with q passed to the prime
      // search; a null p redraws both.
      subgroupOrder = CryptoUtil2.generateRandomPrime(min, max, BigInteger.ZERO, BigInteger.ONE, random);
      
      prime = CryptoUtil2.generateRandomPrime(nmin, nmax, BigInteger.ONE, subgroupOrder, random);
    } while (prime == null);
    BigInteger g = TWO;
    // g = h^((p-1)/q) mod p for h = 2, 3, ..., taking the first result above 1; when q divides
    // p-1, that g has order q.
    BigInteger exp = prime.subtract(BigInteger.ONE).divide(subgroupOrder);
    while (g.compareTo(prime.subtract(BigInteger.ONE)) < 0)
    {
      generator = g.modPow(exp, prime);
      if (generator.compareTo(BigInteger.ONE) > 0) {
        break;
      }
      g = g.add(BigInteger.ONE);
    }
    // x is redrawn until 0 < x < q, and then y = g^x mod p.
    privateKey = new BigInteger(lSize, random);
    while ((privateKey.compareTo(BigInteger.ZERO) <= 0) || (privateKey.compareTo(subgroupOrder) >= 0)) {
      privateKey = new BigInteger(lSize, random);
    }
    publicKey = generator.modPow(privateKey, prime);
  }
  
  private void generateFipsParameters()
    throws ProviderException
  {
    Random random = new SecureRandom();
    // A 20-byte seed yields a 160-bit q.
    byte[] seedBytes = new byte[20];
    boolean found = false;
    int offset = 0;
    int lastBlock = 0;
    while (!found)
    {
      do
      {
        random.nextBytes(seedBytes);
        seed = new BigInteger(1, seedBytes);
        byte[] seedPlusOne = CryptoUtil2.toUnsignedBytes(seed.add(BigInteger.ONE).mod(twoPow160));
        
        byte[] seedDigest = digest.digestAll(seedBytes);
        
        byte[] seedPlusOneDigest = digest.digestAll(seedPlusOne);
        
        byte[] bytes = new byte[20];
        for (int i = 0; i < bytes.length; i++) {
          // U is the XOR of the digests of seed and of seed+1 mod 2^160.
          bytes[i] = ((byte)(seedDigest[i] ^ seedPlusOneDigest[i]));
        }
        // The compound assignment narrows back to byte, so this sets only the top bit; together
        // with the low bit set in bytes[19], q is an odd number of exactly 160 bits.
        bytes[0] |= 0xFFFFFF80;
        bytes[19] = ((byte)(bytes[19] | 0x1));
        subgroupOrder = new BigInteger(1, bytes);
      } while (!subgroupOrder.isProbablePrime(20));
      offset = 2;
      // For count = 1024, lastBlock = 1023 / 160 = 6 and remainder = 63, so seven digest blocks
      // build W and the last one is cut to 63 bits.
      lastBlock = (count - 1) / 160;
      int remainder = (count - 1) % 160;
      BigInteger q = null;
      for (counter = 0; counter < 4096; counter += 1)
      {
        for (int i = 0; i <= lastBlock; i++)
        {
          // Block i hashes seed + offset + i mod 2^160. offset restarts at 2 for each seed and
          // advances by lastBlock + 1 per rejected candidate, so no block input repeats for one
          // seed.
          byte[] next = CryptoUtil2.toUnsignedBytes(seed.add(BigInteger.valueOf(offset)).add(BigInteger.valueOf(i)).mod(twoPow160));
          
          byte[] digested = digest.digestAll(next);
          
          BigInteger n = new BigInteger(1, digested);
          if (i == 0) {
            q = n;
          } else if (i == lastBlock) {
            // The top block is reduced to remainder bits, which keeps W below 2^(count-1).
            q = q.add(n.mod(TWO.pow(remainder)).multiply(TWO.pow(i * 160)));
          } else {
            q = q.add(n.multiply(TWO.pow(i * 160)));
          }
        }
        // X = W + 2^(count-1) has exactly count bits. Subtracting (X mod 2q) - 1 makes p ≡ 1 mod
        // 2q, so q divides p - 1.
        q = q.add(TWO.pow(count - 1));
        BigInteger mod = q.mod(TWO.multiply(subgroupOrder));
        q = q.subtract(mod.subtract(BigInteger.ONE));
        prime = q;
        // The subtraction can take p below 2^(count-1), so that bound is checked along with
        // primality. After 4096 rejected candidates, the outer loop draws a fresh seed.
        if ((q.compareTo(TWO.pow(count - 1)) >= 0) && (q.isProbablePrime(10)))
        {
          found = true;
          break;
        }
        offset += lastBlock + 1;
      }
    }
    BigInteger g = TWO;
    BigInteger exp = prime.subtract(BigInteger.ONE).divide(subgroupOrder);
    while (g.compareTo(prime.subtract(BigInteger.ONE)) < 0)
    {
      generator = g.modPow(exp, prime);
      if (generator.compareTo(BigInteger.ONE) > 0) {
        break;
      }
      g = g.add(BigInteger.ONE);
    }
    // x always takes 160 bits here, matching the 160-bit q.
    privateKey = new BigInteger(160, random);
    while ((privateKey.compareTo(BigInteger.ZERO) <= 0) || (privateKey.compareTo(subgroupOrder) >= 0)) {
      privateKey = new BigInteger(160, random);
    }
    publicKey = generator.modPow(privateKey, prime);
  }
  
  @Override
  public DsaKey openBlock(boolean includePrivate)
    throws ProviderException
  {
    // Generates non-FIPS parameters on first use, so a caller that set none still gets a key.
    if (generator == null) {
      generateParameters();
    }
    DsaKey key = new DsaKey();
    key.prime = CryptoUtil2.toUnsignedBytes(prime);
    key.subprime = CryptoUtil2.toUnsignedBytes(subgroupOrder);
    key.generator = CryptoUtil2.toUnsignedBytes(generator);
    // The public value is left out when setParameters received only a private value.
    if (publicKey != null) {
      key.publicValue = CryptoUtil2.toUnsignedBytes(publicKey);
    }
    if (includePrivate) {
      key.privateValue = CryptoUtil2.toUnsignedBytes(privateKey);
    }
    return key;
  }
  
  public DsaKey getParametersGenerating(boolean privateParam, boolean forFips)
    throws ProviderException
  {
    // FIPS generation runs only when no parameters exist yet. Otherwise, or when forFips is false,
    // openBlock returns the current parameters or generates plain ones.
    if ((generator == null) && (forFips)) {
      generateFipsParameters();
    }
    return openBlock(privateParam);
  }
  
  public void setParameters(DsaKey key)
    throws ProviderException
  {
    BigInteger newPrime = null;
    BigInteger newSubgroupOrder = null;
    // p, q and g must be present, p and q must have a nonzero intValue, and at least one of the
    // public and private values must be given.
    if ((key.prime == null) || ((newPrime = new BigInteger(1, key.prime)).intValue() == 0) || (key.subprime == null) || ((newSubgroupOrder = new BigInteger(1, key.subprime)).intValue() == 0) || (key.generator == null) || ((key.publicValue == null) && (key.privateValue == null))) {
      throw new ProviderException("Specified DSA parameters are invalid.");
    }
    // In FIPS mode the prime's bit length must be one of the sizes in items, for example 1024 or
    // 2048.
    if (fipsMode)
    {
      if (!CryptoUtil2.isValidKeySize(items, newPrime.bitLength())) {
        CryptoUtil2.throwInvalidKeySize(items);
      }
    }
    // count follows the supplied prime. A public or private value missing from key leaves that
    // field's earlier value in place.
    count = newPrime.bitLength();
    prime = newPrime;
    subgroupOrder = newSubgroupOrder;
    generator = new BigInteger(1, key.generator);
    if (key.publicValue != null) {
      publicKey = new BigInteger(1, key.publicValue);
    }
    if (key.privateValue != null) {
      privateKey = new BigInteger(1, key.privateValue);
    }
  }
  
  public byte[] sign(byte[] rgbHash, String digestAlg)
    throws ProviderException
  {
    if (rgbHash == null) {
      throw new NullParameterException("rgbHash");
    }
    // The name or OID only gates the call; the hash bytes are signed unchanged whatever the
    // algorithm.
    if ((digestAlg == null) || ((!digestAlg.equals("SHA1")) && (!digestAlg.equals("1.3.14.3.2.26")) && (!digestAlg.equals("SHA256")) && (!digestAlg.equals("2.16.840.1.101.3.4.2.1")) && (!digestAlg.equals("SHA384")) && (!digestAlg.equals("2.16.840.1.101.3.4.2.2")) && (!digestAlg.equals("SHA512")) && (!digestAlg.equals("2.16.840.1.101.3.4.2.3")) && (!digestAlg.equals("SHA224")) && (!digestAlg.equals("2.16.840.1.101.3.4.2.4")) && (!digestAlg.equals("RIPEMD160"))))
    {
      throw new ProviderException("DSA signatures require SHA1, SHA256, SHA384, SHA512, SHA224, or RIPEMD160.");
    }
    return signHash(rgbHash);
  }
  
  public boolean verify(byte[] rgbHash, String digestAlg, byte[] rgbSignature)
    throws ProviderException
  {
    if (rgbHash == null) {
      throw new NullParameterException("rgbHash");
    }
    if ((digestAlg == null) || ((!digestAlg.equals("SHA1")) && (!digestAlg.equals("1.3.14.3.2.26")) && (!digestAlg.equals("SHA256")) && (!digestAlg.equals("2.16.840.1.101.3.4.2.1")) && (!digestAlg.equals("SHA384")) && (!digestAlg.equals("2.16.840.1.101.3.4.2.2")) && (!digestAlg.equals("SHA512")) && (!digestAlg.equals("2.16.840.1.101.3.4.2.3")) && (!digestAlg.equals("SHA224")) && (!digestAlg.equals("2.16.840.1.101.3.4.2.4")) && (!digestAlg.equals("RIPEMD160"))))
    {
      throw new ProviderException("DSA signatures require SHA1, SHA256, SHA384, SHA512, SHA224, or RIPEMD160.");
    }
    return verifyHash(rgbHash, rgbSignature);
  }
  
  public boolean verifyHash(byte[] rgbHash, byte[] rgbSignature)
    throws ProviderException
  {
    if (rgbHash == null) {
      throw new NullParameterException("rgbHash");
    }
    if (rgbSignature == null) {
      throw new NullParameterException("rgbSignature");
    }
    if (generator == null) {
      throw new ProviderException("DSA parameters not set.");
    }
    // Without DER the signature is split by the r/s width: r takes the first
    // subgroupOrder.bitLength()/8 bytes and s the rest.
    int byteSize = subgroupOrder.bitLength() / 8;
    // Any signature shorter than byteSize bytes is rejected before its format is detected.
    if (rgbSignature.length < byteSize) {
      return false;
    }
    byte[] r = null;
    byte[] s = null;
    if (isDerSequence(rgbSignature))
    {
      // Reads the layout 30 len 02 rlen r 02 slen s. rlen sits at index 3 and r starts at 4; pos
      // then skips the second 02 tag before reading slen.
      int length = rgbSignature[1];
      int pos = 3;
      int rlen = rgbSignature[(pos++)] & 0xFF;
      if ((rlen <= 0) || (pos + rlen + 1 >= rgbSignature.length)) {
        return false;
      }
      r = new byte[rlen];
      System.arraycopy(rgbSignature, pos, r, 0, r.length);
      pos += r.length + 1;
      int slen = rgbSignature[(pos++)] & 0xFF;
      if ((slen <= 0) || (pos + slen > rgbSignature.length)) {
        return false;
      }
      s = new byte[slen];
      System.arraycopy(rgbSignature, pos, s, 0, s.length);
      // The sequence length must cover both values plus their two tag bytes and two length bytes;
      // 20-byte r and s give 44, in a 46-byte signature.
      if (length != s.length + r.length + 4) {
        return false;
      }
    }
    else
    {
      r = new byte[byteSize];
      System.arraycopy(rgbSignature, 0, r, 0, byteSize);
      
      int slen = rgbSignature.length - byteSize;
      if (slen <= 0) {
        return false;
      }
      s = new byte[slen];
      System.arraycopy(rgbSignature, byteSize, s, 0, rgbSignature.length - byteSize);
    }
    BigInteger rr = new BigInteger(1, r);
    BigInteger ss = new BigInteger(1, s);
    // r and s outside 1..q-1 fail here, before modInverse is reached.
    if ((BigInteger.ZERO.compareTo(rr) >= 0) || (subgroupOrder.compareTo(rr) <= 0)) {
      return false;
    }
    if ((BigInteger.ZERO.compareTo(ss) >= 0) || (subgroupOrder.compareTo(ss) <= 0)) {
      return false;
    }
    BigInteger sinv = ss.modInverse(subgroupOrder);
    BigInteger z = new BigInteger(1, rgbHash);
    // u1 = H s^-1 and u2 = r s^-1 mod q; the signature holds when (g^u1 y^u2 mod p) mod q equals
    // r.
    BigInteger u1 = z.multiply(sinv).mod(subgroupOrder);
    BigInteger u2 = rr.multiply(sinv).mod(subgroupOrder);
    BigInteger v = generator.modPow(u1, prime).multiply(publicKey.modPow(u2, prime)).mod(prime).mod(subgroupOrder);
    
    return v.equals(rr);
  }
  
  public void reset()
  {
    // Clears only keys and parameters. fipsMode, signatureFormat, count and items are kept, so the
    // next openBlock generates at the current size.
    counter = 0;
    digest = new Sha1Digest2();
    prime = null;
    subgroupOrder = null;
    generator = null;
    publicKey = null;
    privateKey = null;
    seed = null;
  }
  
  private static boolean isDerSequence(byte[] der)
  {
    // Checks structure only: a SEQUENCE tag 0x30, a length within the array, an INTEGER tag 0x02,
    // then a second INTEGER tag whose length byte points inside the array. The integer values are
    // not read.
    if ((der == null) || (der.length < 6)) {
      return false;
    }
    int pos = 0;
    if (der[(pos++)] != 48) {
      return false;
    }
    if (pos + (der[(pos++)] & 0xFF) > der.length) {
      return false;
    }
    if (der[(pos++)] != 2) {
      return false;
    }
    // Skips the first integer's length byte and content to land on the second tag.
    pos += (der[pos] & 0xFF) + 1;
    if (pos >= der.length) {
      return false;
    }
    if (der[(pos++)] != 2) {
      return false;
    }
    if (pos + (der[pos] & 0xFF) >= der.length) {
      return false;
    }
    return true;
  }
}
