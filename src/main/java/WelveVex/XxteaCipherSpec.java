/*
 * Describes XXTEA: a fixed 128-bit key, blocks from 64 bits upward in 32-bit steps, and a default
 * 64-bit block and IV. It produces a random key and IV and builds engines for each direction.
 */
package WelveVex;

public class XxteaCipherSpec
  extends CipherSpecBase
{
  public XxteaCipherSpec()
  {
    keySizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
    blockSizes = new KeySizeRange[] { new KeySizeRange(64, 2147483615, 32) };
    blockSize = 64;
    ivBits = 64;
    keyBits = 128;
    mode = 1;
    padding = 1;
  }
  
  @Override
  public void generateKey()
    throws ProviderException
  {
    // With keyBits 128 this asks for 16 random bytes.
    setKey(CryptoFactory.randomBytes(keyBits / 8));
  }
  
  @Override
  public void generateIv()
    throws ProviderException
  {
    // blockSize is 64, so 8 random bytes.
    setIv(CryptoFactory.randomBytes(blockSize / 8));
  }
  
  @Override
  public CipherEngine createEncryptor(byte[] key, byte[] iv)
    throws ProviderException
  {
    // The engine takes the mode, padding and ivBits currently set on this spec.
    return new XxteaEncryptor(key, iv, mode, padding, ivBits);
  }
  
  @Override
  public CipherEngine createDecryptor(byte[] key, byte[] iv)
    throws ProviderException
  {
    return new XxteaBlockMode(key, iv, mode, padding, ivBits);
  }
}
