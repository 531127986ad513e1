package WelveVex;

/**
 * The RC4 stream cipher run through CipherModeBase (encryption algorithm 6 of the transfer
 * components): the data is XORed with the keystream of the key, continuing across calls, so it
 * decrypts as it encrypts. RC4 takes no IV; the one given is ignored.
 */
class Rc4BlockMode extends CipherModeBase {
  private Rc4Cipher keystream = new Rc4Cipher();

  Rc4BlockMode(byte[] key, byte[] iv, int mode, int padding) {
    super(iv, 1, 1, mode, padding, 8);
    if ((key == null) || (key.length == 0)) {
      throw new SqlException(2801, "RC4 needs a key.");
    }
    keystream.setKey(key);
    buffered = true;
    keyInitialized = true;
    ivInitialized = true;
  }

  @Override
  protected void encryptBlock() throws Exception {
    keystream.crypt(feedbackBuffer);
  }
}
