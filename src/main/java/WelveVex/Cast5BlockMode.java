/*
 * Runs one block transform inside CipherModeBase's mode handling: the constructor expands the key
 * once through Cast5Core and keeps the round count it returns, and encryptBlock applies that
 * schedule to feedbackBuffer in the direction that mode selects.
 */
package WelveVex;

/**
 * Block mode whose key schedule and block transform come from Cast5Core, using 8-byte blocks.
 */
class Cast5BlockMode extends CipherModeBase {
  private int[] subKeys = new int[16];
  private byte[] keyBuffer = new byte[16];
  private int rounds = 16;

  Cast5BlockMode(byte[] key, byte[] iv, int padding, int input_feedback_mode, int cfb_bit_count) {
    super(iv, 8, 8, padding, input_feedback_mode, cfb_bit_count);

    rounds = Cast5Core.expandKey(key, subKeys, keyBuffer);

    this.keyInitialized = true;

    this.ivInitialized = true;
  }

  @Override
  protected void encryptBlock() throws Exception {
    // Mode values 3 and 4 use the forward transform; every other value uses the inverse.
    if (mode == 4 || mode == 3) {
      Cast5Core.encrypt(feedbackBuffer, subKeys, keyBuffer, rounds);
    } else {
      Cast5Core.decrypt(feedbackBuffer, subKeys, keyBuffer, rounds);
    }
  }

}
