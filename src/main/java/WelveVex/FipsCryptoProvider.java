package WelveVex;

/**
 * The FIPS provider: the engines of CryptoProvider, with the hashes and the symmetric ciphers
 * taken from the BCFIPS JCA provider as well (the asymmetric engines, keyed hashes and random
 * sources of CryptoProvider are BCFIPS ones already). The BCFIPS provider must be registered.
 */
class FipsCryptoProvider extends CryptoProvider {
	public FipsCryptoProvider() {
		super();
	}

	@Override
	public String getName() {
		return "FIPS Crypto Provider (BCFIPS)";
	}

	@Override
	public AbstractDigest getHashAlgorithm(String algorithm) throws ProviderException {
		String lower = algorithm.toLowerCase();
		if (!getHashNames().contains(lower)) {
			throw new ProviderException("Could not create hash algorithm: \"" + algorithm + "\" not supported.");
		}
		// the hyphenated names the JCA providers use
		if (lower.matches("sha(224|256|384|512)")) {
			lower = "sha-" + lower.substring(3);
		}
		return new DigestEngine(lower, "BCFIPS");
	}

	@Override
	public CipherAlgorithm getSymmetricAlgorithm(String algorithm) throws ProviderException {
		String lower = algorithm.toLowerCase();
		if (lower.equals("aes-gcm") || lower.equals("aesgcm")) {
			return new AeadCipher(lower, "BCFIPS");
		}
		if (!getSymmetricNames().contains(algorithm)) {
			throw new ProviderException("Could not create symmetric algorithm: \"" + algorithm + "\" not supported.");
		}
		return new CipherAlgorithm2(lower, "BCFIPS");
	}
}
