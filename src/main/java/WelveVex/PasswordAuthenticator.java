package WelveVex;

/**
 * Encrypts and decrypts text with a fixed key through CryptoUtil; the key is the only state it
 * holds, so reset has nothing to clear.
 */
class PasswordAuthenticator extends EncryptionScheme {
    private final String key;
    public static final String PLUGIN_NAME = "PASSWORD";

    public PasswordAuthenticator(String key) {
        this.key = key;
    }

    public static PasswordAuthenticator create(String key) throws Exception {
        return new PasswordAuthenticator(key);
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }

    @Override
    public String encrypt(String text) throws Exception {
        // The text is turned into bytes first; decrypt reverses this by turning the decrypted
        // bytes back into a string.
        return CryptoUtil.encrypt(this.key, StringUtil2.toBytes(text));
    }

    @Override
    public String decrypt(String text) throws Exception {
        return StringUtil2.bytesToString(CryptoUtil.decrypt(this.key, text));
    }

    @Override
    public void reset() {
    }
}
