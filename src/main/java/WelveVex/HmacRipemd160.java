package WelveVex;

/**
 * RIPEMD-160 variant of the HMAC digest, on the project's RIPEMD-160 engine (the platform has
 * none). With no key it is built from a null key.
 */
public class HmacRipemd160 extends HmacDigest {
	public HmacRipemd160() throws ProviderException {
		this(null);
	}

	public HmacRipemd160(byte[] key) throws ProviderException {
		super("RIPEMD160", key);
	}

	@Override
	protected AbstractDigest createDigest(String algorithm) throws ProviderException {
		return new Ripemd160Digest();
	}
}
