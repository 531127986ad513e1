/*
 * RC4 cipher settings: key sizes from 112 bits (8 when Constants.allowShortKeys is set) up to 2048
 * in steps of 8, a 128-bit default key and a 64-bit IV. Encryptors and decryptors are built the
 * same way, and both throw ProviderException while Constants.allowRc4 is false.
 */
package WelveVex;

public class Rc4CipherSpec
extends CipherSpecBase {
    public Rc4CipherSpec() {
        // The short-key flag is read when each spec is constructed, so changing it later leaves
        // existing specs unchanged.
        this.keySizes = new KeySizeRange[]{new KeySizeRange(Constants.allowShortKeys ? 8 : 112, 2048, 8)};
        this.blockSizes = new KeySizeRange[]{new KeySizeRange(8, 2048, 8)};
        this.blockSize = 64;
        this.ivBits = 64;
        this.keyBits = 128;
        this.padding = 1;
    }

    @Override
    public void generateKey() throws ProviderException {
        // keyBits is in bits, so 128 gives 16 random bytes; the IV likewise takes blockSize / 8
        // bytes.
        this.setKey(CryptoUtil2.randomBytes(this.keyBits / 8));
    }

    @Override
    public void generateIv() throws ProviderException {
        this.setIv(CryptoUtil2.randomBytes(this.blockSize / 8));
    }

    @Override
    public StreamTransform2 createEncryptor(byte[] key, byte[] iv) throws ProviderException {
        if (!Constants.allowRc4) {
            throw new ProviderException("RC4 is deprecated.");
        }
        return new BlockCipherTask(key, iv, this.mode, this.padding);
    }

    @Override
    public StreamTransform2 createDecryptor(byte[] key, byte[] iv) throws ProviderException {
        if (!Constants.allowRc4) {
            throw new ProviderException("RC4 is deprecated.");
        }
        return new BlockCipherTask(key, iv, this.mode, this.padding);
    }
}
