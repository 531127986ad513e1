package WelveVex;

public class Rc4CipherSpec
extends CipherSpecBase {
    public Rc4CipherSpec() {
        // The minimum key is 112 bits unless short keys are allowed, which drops it to 8 bits.
        this.legalKeySizes = new KeySizes[]{new KeySizes(SecurityConfig.allowShortKeys ? 8 : 112, 2048, 8)};
        this.legalBlockSizes = new KeySizes[]{new KeySizes(8, 2048, 8)};
        this.blockSize = 64;
        this.feedbackSize = 64;
        this.keySize = 128;
        this.paddingMode = 1;
    }

    @Override
    public void generateKey() throws CryptoException2 {
        // keySize is in bits, so 128 gives 16 random bytes; the IV likewise takes blockSize / 8
        // bytes.
        this.setKey(CryptoUtil2.randomBytes(this.keySize / 8));
    }

    @Override
    public void generateIv() throws CryptoException2 {
        this.setIv(CryptoUtil2.randomBytes(this.blockSize / 8));
    }

    @Override
    public StreamTransform2 createEncryptor(byte[] key, byte[] iv) throws CryptoException2 {
        // Both directions refuse to build a transform unless RC4 is allowed.
        if (!SecurityConfig.allowRc4) {
            throw new CryptoException2("RC4 is deprecated.");
        }
        return new BlockCipherF(key, iv, this.cipherMode, this.paddingMode);
    }

    @Override
    public StreamTransform2 createDecryptor(byte[] key, byte[] iv) throws CryptoException2 {
        if (!SecurityConfig.allowRc4) {
            throw new CryptoException2("RC4 is deprecated.");
        }
        return new BlockCipherTask(key, iv, this.cipherMode, this.paddingMode);
    }
}
