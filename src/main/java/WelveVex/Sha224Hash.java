package WelveVex;

/**
 * SHA-224 on the platform's MessageDigest ("SHA-224").
 */
class Sha224Hash extends DigestEngine {
	public Sha224Hash() throws ProviderException {
		super("SHA-224", null);
	}
}
