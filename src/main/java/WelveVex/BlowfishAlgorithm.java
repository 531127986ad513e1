/*
 * Fills in CipherAlgorithm's ranges and defaults (a 128-bit key, 64-bit blocks and IV, both mode
 * parameters at 1). It builds BlowfishCipher to decrypt or BlowfishEncryptor to encrypt from the
 * given key, IV, mode parameters and ivBits.
 */
package WelveVex;

/**
 * Blowfish with 64-bit blocks and keys of 112..448 bits in 1-bit steps, or from 32 bits when
 * Constants.allowShortKeys is set.
 */
public class BlowfishAlgorithm extends CipherAlgorithm {

    public BlowfishAlgorithm() {
        super();

        keySizeRanges = new KeySizeRange[]{new KeySizeRange(Constants.allowShortKeys ? 32 : 112, 448, 1)};

        blockSizeRanges = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};

        blockSize = 64;
        ivBits = 64;
        keySize = 128;
        modeParamA = 1;
        modeParamB = 1;

    }

    @Override
    public StreamTransform2 newDecryptor(byte[] key, byte[] iv)
            throws ProviderException {
        return new BlowfishCipher(key, iv, modeParamA, modeParamB, ivBits);
    }

    @Override
    public StreamTransform2 newEncryptor(byte[] key, byte[] iv)
            throws ProviderException {
        return new BlowfishEncryptor(key, iv, modeParamA, modeParamB, ivBits);
    }

    @Override
    public void generateKey() throws ProviderException {
        setKey(CryptoUtil2.randomBytes(keySize / 8));
    }

    @Override
    public void generateIv() throws ProviderException {
        setIv(CryptoUtil2.randomBytes(blockSize / 8));
    }

    @Override
    public void setKey(byte[] k) throws ProviderException {
        // The inherited check turns a 10-byte key into 80 bits and throws, unless allowShortKeys
        // lowered the minimum to 32.
        super.setKey(k);
    }
}
