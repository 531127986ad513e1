/*
 * The constructor packs the input bytes into four int key words and marks the key and IV as
 * initialized. encryptBlock runs XXTEA over the feedback buffer, encrypting for modes 3 and 4 and
 * decrypting for every other mode.
 */
package WelveVex;

class XxteaBlockMode extends CipherModeBase {
   private int[] roundKeys = new int[4];

   XxteaBlockMode(byte[] input, byte[] key, int iv, int padding, int additionalData) {
      super(key, key.length, key.length, iv, padding, additionalData);
      XxteaCipher.bytesToInts(input, this.roundKeys);
      this.keyInitialized = true;
      this.ivInitialized = true;
   }

   @Override
   protected void encryptBlock() throws Exception {
      if (this.mode != 4 && this.mode != 3) {
         XxteaCipher.decrypt(this.feedbackBuffer, this.roundKeys);
      } else {
         XxteaCipher.encrypt(this.feedbackBuffer, this.roundKeys);
      }
   }
}
