package WelveVex;

/**
 * SHA-1 specialisation of HmacDigest. With no key it is built from a null key.
 */
public class Sha1Digest extends HmacDigest {
	public Sha1Digest() throws ProviderException {
		this(null);
	}

	public Sha1Digest(byte[] key) throws ProviderException {
		super("SHA1", key);
	}
}
