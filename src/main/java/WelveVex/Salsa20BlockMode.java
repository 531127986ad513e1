package WelveVex;

/**
 * The Salsa20 family of stream ciphers run through CipherModeBase (encryption algorithm 12 of the
 * transfer components is XSalsa20/20): a 256-bit key (a 128-bit key is used twice), the block
 * counter to start at and the number of rounds. With extended set the IV is the 24-byte XSalsa20
 * nonce: its first 16 bytes and the key give the subkey (HSalsa20) and its last 8 bytes are the
 * Salsa20 nonce; otherwise the IV is the 8-byte Salsa20 nonce. The data is XORed with the
 * keystream, so it decrypts as it encrypts.
 */
class Salsa20BlockMode extends CipherModeBase {
  private static final int[] SIGMA32 = {0x61707865, 0x3320646e, 0x79622d32, 0x6b206574};
  private static final int[] SIGMA16 = {0x61707865, 0x3120646e, 0x79622d36, 0x6b206574};

  private final int[] state = new int[16];
  private final int[] work = new int[16];
  private final byte[] block = new byte[64];
  private final int rounds;
  private int used = 64;

  Salsa20BlockMode(byte[] key, byte[] iv, int mode, int padding, long counter, int rounds, int extended)
      throws ProviderException {
    super(iv, 64, 64, mode, padding, 64);
    if ((key == null) || ((key.length != 16) && (key.length != 32))) {
      throw new ProviderException("The key must be 128 or 256 bits long.");
    }
    if ((rounds <= 0) || (rounds % 2 != 0)) {
      throw new ProviderException("The number of rounds must be even.");
    }
    int nonceLength = (extended != 0) ? 24 : 8;
    if ((iv == null) || (iv.length != nonceLength)) {
      throw new ProviderException("The IV must be " + nonceLength + " bytes long.");
    }
    this.rounds = rounds;
    byte[] k = key;
    byte[] nonce = iv;
    if (extended != 0) {
      k = hsalsa(key, iv);
      nonce = new byte[8];
      System.arraycopy(iv, 16, nonce, 0, 8);
    }
    setup(k, nonce, counter);
    buffered = true;
    keyInitialized = true;
    ivInitialized = true;
  }

  private void setup(byte[] key, byte[] nonce, long counter) {
    int[] sigma = (key.length == 32) ? SIGMA32 : SIGMA16;
    int second = (key.length == 32) ? 16 : 0;
    state[0] = sigma[0];
    state[5] = sigma[1];
    state[10] = sigma[2];
    state[15] = sigma[3];
    for (int i = 0; i < 4; i++) {
      state[1 + i] = word(key, 4 * i);
      state[11 + i] = word(key, second + 4 * i);
    }
    state[6] = word(nonce, 0);
    state[7] = word(nonce, 4);
    state[8] = (int) counter;
    state[9] = (int) (counter >>> 32);
  }

  // HSalsa20: the Salsa20 core without the final addition; words 0, 5, 10, 15, 6, 7, 8 and 9
  // make the subkey.
  private byte[] hsalsa(byte[] key, byte[] iv) {
    int[] x = new int[16];
    int[] sigma = (key.length == 32) ? SIGMA32 : SIGMA16;
    int second = (key.length == 32) ? 16 : 0;
    x[0] = sigma[0];
    x[5] = sigma[1];
    x[10] = sigma[2];
    x[15] = sigma[3];
    for (int i = 0; i < 4; i++) {
      x[1 + i] = word(key, 4 * i);
      x[11 + i] = word(key, second + 4 * i);
      x[6 + i] = word(iv, 4 * i);
    }
    doubleRounds(x);
    int[] pick = {0, 5, 10, 15, 6, 7, 8, 9};
    byte[] subkey = new byte[32];
    for (int i = 0; i < 8; i++) {
      putWord(subkey, 4 * i, x[pick[i]]);
    }
    return subkey;
  }

  private void doubleRounds(int[] x) {
    for (int i = 0; i < rounds; i += 2) {
      quarter(x, 0, 4, 8, 12);
      quarter(x, 5, 9, 13, 1);
      quarter(x, 10, 14, 2, 6);
      quarter(x, 15, 3, 7, 11);
      quarter(x, 0, 1, 2, 3);
      quarter(x, 5, 6, 7, 4);
      quarter(x, 10, 11, 8, 9);
      quarter(x, 15, 12, 13, 14);
    }
  }

  private static void quarter(int[] x, int a, int b, int c, int d) {
    x[b] ^= Integer.rotateLeft(x[a] + x[d], 7);
    x[c] ^= Integer.rotateLeft(x[b] + x[a], 9);
    x[d] ^= Integer.rotateLeft(x[c] + x[b], 13);
    x[a] ^= Integer.rotateLeft(x[d] + x[c], 18);
  }

  private void nextBlock() {
    System.arraycopy(state, 0, work, 0, 16);
    doubleRounds(work);
    for (int i = 0; i < 16; i++) {
      putWord(block, 4 * i, work[i] + state[i]);
    }
    if (++state[8] == 0) {
      state[9]++;
    }
    used = 0;
  }

  private static int word(byte[] b, int off) {
    return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
  }

  private static void putWord(byte[] b, int off, int v) {
    b[off] = (byte) v;
    b[off + 1] = (byte) (v >>> 8);
    b[off + 2] = (byte) (v >>> 16);
    b[off + 3] = (byte) (v >>> 24);
  }

  @Override
  protected void encryptBlock() throws Exception {
    for (int i = 0; i < feedbackBuffer.length; i++) {
      if (used == 64) {
        nextBlock();
      }
      feedbackBuffer[i] ^= block[used++];
    }
  }
}
