/*
 * Describes an RC2 block cipher setup: key and block size limits, 64-bit defaults for key, block
 * and IV, and factories for random keys, IVs and the encrypting and decrypting transforms.
 */
package WelveVex;

public class Rc2CipherSpec extends CipherSpecBase
{
  public Rc2CipherSpec()
  {
    // Keys range up to 128 bits in 8-bit steps, starting at 8 bits when short keys are allowed and
    // at 112 otherwise.
    this.keySizes = new KeySizeRange[] { 
      new KeySizeRange(Constants.allowShortKeys ? 8 : 112, 128, 8) };

    this.blockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };

    this.ivBits = 64;
    this.blockSize = 64;
    this.keyBits = 64;
    this.mode = 1;
    this.padding = 1;
  }

  @Override
  public void generateKey() throws ProviderException {
    // keyBits of 64 gives an 8-byte random key, and the IV is likewise 64 / 8 = 8 bytes.
    setKey(CryptoUtil2.randomBytes(this.keyBits / 8));
  }

  @Override
  public void generateIv() throws ProviderException {
    setIv(CryptoUtil2.randomBytes(this.ivBits / 8));
  }

  @Override
  public StreamTransform2 createEncryptor(byte[] key, byte[] iv) throws ProviderException {
    return new Rc2Encryptor(key, iv, this.mode, this.padding, this.blockSize);
  }

  @Override
  public StreamTransform2 createDecryptor(byte[] key, byte[] iv) throws ProviderException {
    return new Rc2BlockMode(key, iv, this.mode, this.padding, this.blockSize);
  }
}
