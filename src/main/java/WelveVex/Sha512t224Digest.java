package WelveVex;

/**
 * SHA-512/224 on the platform's MessageDigest ("SHA-512/224").
 */
class Sha512t224Digest extends DigestEngine {
	public Sha512t224Digest() throws ProviderException {
		super("SHA-512/224", null);
	}
}
