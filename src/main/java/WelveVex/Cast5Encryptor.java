/*
 * Builds its key schedule once in the constructor: Cast5Core.expandKey fills roundKeys and iv and
 * returns the round count. Each encryptBlock call then hands feedbackBuffer to
 * Cast5Core.encryptBlock together with those three values.
 */
package WelveVex;

class Cast5Encryptor
  extends BlockCipherMode
{
  private byte[] iv = new byte[16];
  
  private int[] roundKeys = new int[16];
  
  private int rounds = 16;


  
  Cast5Encryptor(byte[] key, byte[] nonce, int paddingMode, int keyLen, int ivLen) {
    super(nonce, 8, 8, paddingMode, keyLen, ivLen);

    
    this.rounds = Cast5Core.expandKey(key, this.roundKeys, this.iv);
    this.keyInitialized = true;
    this.ivInitialized = true;
  }


  
  @Override
  protected void encryptBlock() throws Exception {
    Cast5Core.encryptBlock(this.feedbackBuffer, this.roundKeys, this.iv, this.rounds);
  }
}
