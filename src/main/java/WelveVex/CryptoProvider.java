/*
 * Maps algorithm names to this provider's implementation objects for asymmetric, hash, TLS hash,
 * keyed hash, random and symmetric use. Each getter checks the name against the matching list from
 * the base class and rewrites a few aliases into the form the implementation takes. When the name
 * is not supported, it throws ProviderException quoting the name as it was passed.
 */
package WelveVex;

class CryptoProvider extends DefaultCryptoProvider {

	public CryptoProvider() {
		super();
	}

	@Override
	public String getName() {
		return "Example Vendor Java Platform Crypto Provider";
	}

	@Override
	public SlotBase getAsymmetricAlgorithm(String algorithm) throws ProviderException {
		// The ecdh and ecdsa names are accepted even when the asymmetric list does not hold them,
		// and this check compares the name as passed, without lowercasing.
		if(getAsymmetricNames().contains(algorithm) || algorithm.equals("ecdh") || algorithm.equals("ecdsa")) {

			return new BcfipsCrypto(algorithm);

		} else
			throw new ProviderException("Could not create asymmetric algorithm: \"" + algorithm + "\" not supported.");
	}

	@Override
	public AbstractDigest getHashAlgorithm(String algorithm) throws ProviderException {
		String lower = algorithm.toLowerCase();

		if(getHashNames().contains(lower)) {

			// The list is checked with the undashed form, which is then rewritten for the digest
			// engine; e.g. "SHA256" lowers to "sha256" and becomes "sha-256", while other listed
			// names pass through unchanged.
			if("sha224".equals(lower))
				lower = "sha-224";

			else if("sha256".equals(lower))
				lower = "sha-256";

			else if("sha384".equals(lower))
				lower = "sha-384";

			else if("sha512".equals(lower))
				lower = "sha-512";

			return new DigestEngine(lower, null);

		} else
			throw new ProviderException("Could not create hash algorithm: \"" + algorithm + "\" not supported.");
	}

	@Override
	public AbstractDigest getTlsHashAlgorithm(String algorithm) throws ProviderException {
		return getHashAlgorithm(algorithm);
	}

	@Override
	public KeyedDigest getKeyedHashAlgorithm(String algorithm) throws ProviderException {
		String lower = algorithm.toLowerCase();

		if(getKeyedHashNames().contains(lower))
			return new MacHash(lower);

		else throw new ProviderException("Could not create keyed hash algorithm: \"" + algorithm + "\" not supported.");
	}

	@Override
	public ByteSink10 getRandomNumberGenerator(String algorithm) throws ProviderException {
		String lower = algorithm.toLowerCase();

		// "rng" is an alias for the "default" generator, so it is accepted only when "default" is
		// in the random list.
		if(lower.equals("rng"))
			lower = "default";

		if(getRandomNames().contains(lower))
			return new SecureRandomSource2(lower);

		else throw new ProviderException("Could not create random number generator: \"" + algorithm + "\" not supported.");
	}

	@Override
	public CipherAlgorithm getSymmetricAlgorithm(String algorithm) throws ProviderException {
		String lower = algorithm.toLowerCase();

		// Both GCM spellings go to the AEAD cipher before the list check, so they need not appear
		// in the symmetric list.
		if(lower.equals("aes-gcm") || lower.equals("aesgcm"))
			return new AeadCipher(lower, null);

		if(getSymmetricNames().contains(algorithm)) {

			return new CipherAlgorithm2(lower, null);

		} else
			throw new ProviderException("Could not create symmetric algorithm: \"" + algorithm + "\" not supported.");
	}
}
