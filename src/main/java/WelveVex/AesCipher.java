/*
 * Configures a block cipher spec with key and block sizes from 128 to 256 bits in 64-bit steps,
 * defaulting to a 256-bit key and 128-bit block, and builds encryption and decryption engines from
 * those settings.
 */
package WelveVex;

public class AesCipher extends CipherSpecBase {
  public AesCipher() {    
    this.keySizes = new KeySizeRange[] { 
      new KeySizeRange(128, 256, 64) };    
    this.blockSizes = new KeySizeRange[] {
      new KeySizeRange(128, 256, 64) };   
    this.blockSize = 128;
    this.macBits = 128;
    this.keyBits = 256;
    this.mode = 1;
    this.padding = 1;
  }
  
  @Override
  public void generateKey() throws ProviderException { setKey(CryptoUtil2.randomBytes(this.keyBits / 8)); }  
  @Override
  public void generateIv() throws ProviderException { setIv(CryptoUtil2.randomBytes(this.blockSize / 8)); }  
  
  @Override
  public CipherEngine createEncryptor(byte[] salt, byte[] iv) throws ProviderException { return new RijndaelEncryptor(salt, iv, this.mode, this.padding, this.blockSize / 8, this.macBits); }
  
  @Override
  public CipherEngine createDecryptor(byte[] salt, byte[] iv) throws ProviderException { return new AesBlockCipher(salt, iv, this.mode, this.padding, this.blockSize / 8, this.macBits); }
}
