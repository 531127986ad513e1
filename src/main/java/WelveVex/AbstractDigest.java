/*
 * Base class for hash digests that can also sit in a stream-transform chain: subclasses supply
 * reset, update and finalizeDigest, and this class drives them. forAlgorithm maps an algorithm
 * name to a concrete digest. digestAll, digestRange and digestStream each reset, feed the input
 * through update, store the finalized result in digestBytes and return a clone of it. As a
 * transform, encodeBlock only accumulates data and passes it through unchanged, while decodeBlock
 * also finalizes, so getDigest then returns the digest.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

abstract class AbstractDigest implements StreamTransform2 {
  protected int digestSize = 0;
  protected byte[] digestBytes = new byte[0];
  protected int processed = 0;

  public static AbstractDigest forAlgorithm(String algo)
      throws ProviderException {
    // Names are compared after upper-casing, so "sha-256" and "Sha256" resolve to the same digest;
    // a null or empty name falls through to the exception.
    if (!TextCodec.isNullOrEmpty(algo)) {
      algo = algo.toUpperCase();
      if (algo.equals("SHA1"))             return new Sha1Digest2();
      if (algo.equals("MD5"))              return new Md5Digest();
      if (algo.equals("SHA-256")
          || algo.equals("SHA256"))        return new Sha256Digest();
      if (algo.equals("SHA-384")
          || algo.equals("SHA384"))        return new Sha384Digest2();
      if (algo.equals("SHA-512")
          || algo.equals("SHA512"))        return new LongDigest();
    }
    throw new ProviderException("Hash algorithm " + algo + " is not supported.");

  } // forAlgorithm()

  @Override
  public boolean isStreaming ()
  {
    return true;
  }

  @Override
  public int getInputBlockSize ()
  {
    return 0;
  }

  @Override
  public int getOutputBlockSize ()
  {
    return 0;
  }

  public int getDigestSize()
  {
    return digestSize;
  }

  public byte[] getDigest()
  {
    return digestBytes;
  }

  @Override
  public int encodeBlock (byte[] inBuffer, int off, int len, byte[] outBuffer, int offOut)
      throws ProviderException
  {
    update (inBuffer, off, len);
    if (outBuffer != null) // if null, then caller doesn't need the output.
      System.arraycopy (inBuffer, off, outBuffer, offOut, len);
    return len;
  }

  @Override
  public byte[] decodeBlock (byte[] inBuffer, int off, int len)
      throws ProviderException
  {
    update (inBuffer, off, len);
    // No reset comes first, so the digest covers everything passed through earlier encodeBlock
    // calls plus this last block.
    digestBytes = finalizeDigest();
    byte[] outData = new byte[len];
    System.arraycopy (inBuffer, off, outData, 0, len);
    return outData;
  }

  public abstract void reset ()
      throws ProviderException;

  public byte[] digestAll (byte[] block)
      throws ProviderException
  {
    return digestRange (block, 0, block.length);
  }

  public byte[] digestRange (byte[] block, int off, int len)
      throws ProviderException
  {
    // Resetting first drops any state left by earlier encodeBlock calls, so the result covers only
    // this range.
    reset();
    update (block, off, len);
    digestBytes = finalizeDigest();
    // The returned clone can be changed by the caller without touching the array that getDigest
    // returns.
    return digestBytes.clone();
  }

  public byte[] digestStream (InputStream stream)
      throws ProviderException, IOException
  {
    int numRead = 0;
    int offset = 0;
    reset();
    final int BUFFER_SIZE = 0x8000;
    byte[] block = new byte[BUFFER_SIZE];

    // The loop ends when read returns -1 at end of stream; each chunk of up to 32 KiB is fed to
    // update as it arrives.
    while ((numRead = stream.read(block, 0, block.length)) > 0) {
      update (block, 0, numRead);
    }

    digestBytes = finalizeDigest();
    return digestBytes.clone();
  }

  protected abstract void update (byte[] src, int off, int len)
      throws ProviderException;
  protected abstract byte[] finalizeDigest()
      throws ProviderException;
}
