/*
 * Runs Blowfish as the block transform for the cipher base: the constructor expands the key once
 * into the subkey array and four S-boxes, and each encryptBlock call passes the shared
 * feedbackBuffer through those tables.
 */
package WelveVex;

class BlowfishCipher extends CipherModeBase {
  private int keySchedule[] = new int[18];
  private int sbox1[]       = new int[256];
  private int sbox2[]       = new int[256];
  private int sbox3[]       = new int[256];
  private int sbox4[]       = new int[256];
  
  BlowfishCipher(byte[] key, byte[] IV, int mode, int counterIndex, 
      int shiftSize) {
    
    super(IV, 8, 8, mode, counterIndex, shiftSize);
    // Fills the 18 subkeys and four 256-entry S-boxes from the key; key and IV are both supplied
    // here, so both flags are set at once.
    BlowfishCore.expandKey(key, keySchedule, sbox1, sbox2, sbox3, sbox4);
    keyInitialized = true;
    ivInitialized = true;
  }

  @Override
  protected void encryptBlock() throws Exception {
    // Modes 3 and 4 (the feedback modes) run the block through encrypt; every other mode
    // decrypts.
    if(mode == 4 || mode == 3) {
      BlowfishCore.encrypt(feedbackBuffer, keySchedule, sbox1,
          sbox2, sbox3, sbox4);
    } else {
      BlowfishCore.decrypt(feedbackBuffer, keySchedule, sbox1,
          sbox2, sbox3, sbox4);
    }
  }
}
