/*
 * Sets CipherAlgorithm up with a fixed 128-bit key and 64-bit block and IV. It builds TeaBlockMode
 * to decrypt or TeaEncryptor to encrypt, each given the key, IV, both mode parameters, both
 * feedback parameters and ivBits.
 */
package WelveVex;

public class TeaCipherAlgorithm extends CipherAlgorithm{
    private int feedbackParamA = 0;
    private int feedbackParamB = 0;

    public TeaCipherAlgorithm() {
        super();

        // With min and max 128 and step 0, isValidKeySize accepts only 128, so setKey takes
        // exactly 16 bytes and rejects any other length.
        keySizeRanges = new KeySizeRange[]{new KeySizeRange(128, 128, 0)};

        blockSizeRanges = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};

        // feedbackParamA starts at 64, equal to the block size; feedbackParamB stays 0 unless set.
        feedbackParamA = 64;
        blockSize = 64;
        ivBits = 64;
        keySize = 128;
        modeParamA = 1;
        modeParamB = 1;
    }

    @Override
    public void generateKey() throws ProviderException {
        setKey(CryptoUtil2.randomBytes(keySize / 8));
    }

    @Override
    public void generateIv() throws ProviderException {
        setIv(CryptoUtil2.randomBytes(blockSize / 8));
    }

    public void setFeedbackParamA(int val) {
        this.feedbackParamA = val;
    }

    public void setFeedbackParamB(int val) {
        this.feedbackParamB = val;
    }

    @Override
    public StreamTransform2 newDecryptor(byte[] key, byte[] iv)
            throws ProviderException {
        return new TeaBlockMode(key, iv, modeParamA, modeParamB, feedbackParamA, feedbackParamB, ivBits);
    }

    @Override
    public StreamTransform2 newEncryptor(byte[] key, byte[] iv)
            throws ProviderException {
        return new TeaEncryptor(key, iv, modeParamA, modeParamB, feedbackParamA, feedbackParamB, ivBits);
    }
}
