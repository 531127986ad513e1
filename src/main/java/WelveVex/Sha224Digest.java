/*
 * Fixes HmacDigest to the "SHA224" algorithm; the no-argument form passes a null key.
 */
package WelveVex;

public class Sha224Digest extends HmacDigest {
    public Sha224Digest() throws ProviderException {
        this((byte[])null);
    }

    public Sha224Digest(byte[] key) throws ProviderException {
        super("SHA224", key);
    }
}
