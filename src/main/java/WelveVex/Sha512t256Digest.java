package WelveVex;

/**
 * SHA-512/256 on the platform's MessageDigest ("SHA-512/256").
 */
class Sha512t256Digest extends DigestEngine {
	public Sha512t256Digest() throws ProviderException {
		super("SHA-512/256", null);
	}
}
