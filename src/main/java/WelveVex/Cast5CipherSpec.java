package WelveVex;

/**
 * Defines the capabilities of a block cipher
 */
public class Cast5CipherSpec extends CipherSpecBase {
    /**
     * Key sizes run from 40 (short keys allowed) or 112 up to 128 bits in 8-bit steps; block size
     * is fixed at 64 bits.
     */
    public Cast5CipherSpec() {
        super();

        // define key sizes
        keySizes = new KeySizeRange[] {
            new KeySizeRange(Constants.allowShortKeys ? 40 : 112, 128, 8) };

        blockSizes = new KeySizeRange[] {
            new KeySizeRange(64, 64, 0)
        };

        // define iv size
        ivBits = 64;

        blockSize = 64;

        // define default key size
        keyBits = 128;

        mode = 1;
        padding = 1;
    }

    /**
     * Create an encryptor
     * @param key encryption key
     * @param iv encryption iv
     * @return encryption stream
     * @throws ProviderException if a key or iv error occurs
     */
    @Override
    public StreamTransform2 createEncryptor(
        byte[] key,
        byte[] iv) throws ProviderException {
        return new Cast5Encryptor(key, iv, mode, padding, blockSize);
    }

    /**
     * Create a decryptor
     * @param key decryption key
     * @param iv decryption iv
     * @return decryption stream
     * @throws ProviderException if a key or iv error occurs
     */
    @Override
    public StreamTransform2 createDecryptor(
        byte[] key,
        byte[] iv) throws ProviderException {
        return new Cast5BlockMode(key,
            iv,
            mode,
            padding,
            blockSize);
    }

    /**
     * Initializes and loads the appropriate default key size
     * @throws ProviderException if an error occurs
     */
    @Override
    public void generateKey() throws ProviderException {
        // keyBits is in bits, so the default 128 yields 16 random bytes.
        setKey(CryptoUtil2.randomBytes(
            keyBits / 8));
    }

    /**
     * Initializes and loads the appropriate default IV size
     * @throws ProviderException if an error occurs
     */
    @Override
    public void generateIv() throws ProviderException {
        setIv(CryptoUtil2.randomBytes(
            ivBits / 8));
    }

    @Override
    public void setKey(byte[] key) {
        // Delegates unchanged to the base implementation.
        super.setKey(key);
    }
}
