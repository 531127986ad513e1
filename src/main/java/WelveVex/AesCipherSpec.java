/*
 * Describes AES: keys of 128 to 256 bits in 64-bit steps, a fixed 128-bit block, and defaults of a
 * 256-bit key and 128-bit IV. It generates random keys and IVs and builds engines for each
 * direction.
 */
package WelveVex;

public class AesCipherSpec
  extends CipherSpecBase
{
  public AesCipherSpec()
  {
    keySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 64) };
    blockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
    blockSize = 128;
    ivBits = 128;
    keyBits = 256;
    mode = 1;
    padding = 1;
  }
  
  @Override
  public void generateKey()
    throws ProviderException
  {
    // With keyBits 256 this asks for 32 random bytes.
    setKey(CryptoFactory.randomBytes(keyBits / 8));
  }
  
  @Override
  public void generateIv()
    throws ProviderException
  {
    // blockSize is 128, so 16 random bytes.
    setIv(CryptoFactory.randomBytes(blockSize / 8));
  }
  
  @Override
  public CipherEngine createEncryptor(byte[] key, byte[] iv)
    throws ProviderException
  {
    // Mode 7 uses the OCB engine, which gets only the key and the direction. The iv, padding and
    // ivBits are not passed to it.
    if (mode == 7) {
      return new OcbCipherMode(key, true);
    }
    return new AesEncryptor(key, iv, mode, padding, ivBits);
  }
  
  @Override
  public CipherEngine createDecryptor(byte[] key, byte[] iv)
    throws ProviderException
  {
    if (mode == 7) {
      return new OcbCipherMode(key, false);
    }
    return new AesBlockMode(key, iv, mode, padding, ivBits);
  }
}
