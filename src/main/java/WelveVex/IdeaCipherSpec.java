/*
 * Configures a cipher with a fixed 128-bit key and a 64-bit block and IV, and builds engines from
 * them. Generated keys are keyBits/8 = 16 random bytes and IVs ivBits/8 = 8.
 */
package WelveVex;

public class IdeaCipherSpec extends CipherSpecBase { 

  public IdeaCipherSpec () { 

    keySizes = new KeySizeRange[] { new KeySizeRange(128,128,0) };
    blockSizes = new KeySizeRange[] { new KeySizeRange(64,64,0) };
    ivBits = 64;
    blockSize = 64;
    keyBits = 128;
    padding = 1;
    mode = 1;

  }

  public CipherEngine createEncryptor (byte[] key, byte[] iv) 
    throws ProviderException {

    // Encryption and decryption use different engine classes, each given the same padding, mode
    // and block size.
    return new IdeaEncryptor(key,iv,padding,mode,blockSize);

  }

  public CipherEngine createDecryptor (byte[] key, byte[] iv) 
    throws ProviderException {

    return new IdeaBlockCipher(key,iv,padding,mode,blockSize);

  }

  public void generateKey () 
    throws ProviderException {

    setKey(CryptoFactory.randomBytes(keyBits/8));

  }

  public void generateIv () 
    throws ProviderException {

    setIv(CryptoFactory.randomBytes(ivBits/8));

  }

  public void setKey (byte[] value) {

    super.setKey(value);

  }
  
}
