/*
 * Configures HmacDigest for SHA384 with the given key, or null.
 */
package WelveVex;

public class Sha384Digest extends HmacDigest {
	public Sha384Digest() throws ProviderException {
		this(null);
	}

	public Sha384Digest(byte[] key) throws ProviderException {
		super("SHA384", key);
	}
}
