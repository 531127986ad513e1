package WelveVex;

/**
 * A named way of encrypting stored settings text: encrypt and decrypt work on text, and reset
 * clears whatever a scheme holds between uses.
 */
abstract class EncryptionScheme {

    /**
     * The name written in front of the encrypted text, so decoding can pick the same scheme.
     */
    public abstract String getName();

    public abstract String encrypt(String text) throws Exception;

    public abstract String decrypt(String text) throws Exception;

    public abstract void reset();
}
