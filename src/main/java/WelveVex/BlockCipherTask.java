package WelveVex;

/**
 * The block size, buffer and step are all 8; the mode is marked buffered, keyed and with its vector set when
 * it is built.
 */
class BlockCipherTask extends BlockCipherMode {
  private Rc4Cipher cipher = new Rc4Cipher();

  BlockCipherTask(byte[] key, byte[] iv, int start, int length) {
    super(iv, 8, 8, start, length, 8);
    cipher.setKey(key);
    buffered = true;
    keyInitialized = true;
    ivInitialized = true;
  }

  @Override
  protected void encryptBlock() throws Exception {
    // Each buffered block is processed with the stream cipher keyed in the constructor.
    cipher.crypt(feedbackBuffer);
  }
}
