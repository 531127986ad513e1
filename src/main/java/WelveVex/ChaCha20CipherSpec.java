package WelveVex;

/**
 * Class with configuration settings for the cipher.
 */
public class ChaCha20CipherSpec extends CipherSpecBase {
  /**
   * Seed.
   */
  private long seed;

  /**
   * Create a new instance of the cipher settings.
   */
  public ChaCha20CipherSpec() {
    // The defaults are fixed at a 512-bit key, a 512-bit MAC and a 256-bit IV, with mode 1 and a
    // zero seed.
    seed = 0;
    blockSizes = new KeySizeRange[] { new KeySizeRange(256, 256, 0) };
    keySizes = new KeySizeRange[] { new KeySizeRange(512, 512, 0) };
    keyBits = 512;
    macBits = 512;
    this.ivBits = 256;
    mode = 1;
  }

  /**
   * Set the seed.
   * @param v seed
   */
  public void setSeed(long v) {
    this.seed = v;
  }

  /**
   * Set the key.
   * @param data key
   */
  @Override
  public void setKey(byte[] data) {
    // The key is cloned, so later changes to the caller's array do not affect it. A null array
    // throws.
    key = data.clone();
  }

  /**
   * Generate a random iv.
   */
  @Override
  public void generateIv() throws ProviderException {
    // The bit size is converted to bytes; for example, 256 bits gives 32 random bytes.
    byte[] newBytes = CryptoFactory.randomBytes(ivBits / 8);
    setIv(newBytes);
  }

  /**
   * Generate a random key.
   */
  @Override
  public void generateKey() throws ProviderException {
    byte[] newBytes = CryptoFactory.randomBytes(keyBits / 8);
    setKey(newBytes);
  }

  /**
   * Create an encryptor.
   * @param key key
   * @param iv iv
   */
  @Override
  public CipherEngine createEncryptor(byte[] key, byte[] iv) throws ProviderException {
    // Encryption and decryption use different engine classes but the same key, IV, padding, mode
    // and seed. The seed must match on both sides.
    return new ChaCha20BlockMode(key, iv, padding, mode, seed);
  }

  /**
   * Create a decryptor.
   * @param key key
   * @param iv iv
   */
  @Override
  public CipherEngine createDecryptor(byte[] key, byte[] iv) throws ProviderException {
    return new PreparedCipher(key, iv, padding, mode, seed);
  }
}
