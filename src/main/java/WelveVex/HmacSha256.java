package WelveVex;

/**
 * SHA-256 variant of the HMAC digest. With no key it is built from a null key.
 */
public class HmacSha256 extends HmacDigest {
	public HmacSha256() throws ProviderException {
		this(null);
	}

	public HmacSha256(byte[] key) throws ProviderException {
		super("SHA256", key);
	}
}
