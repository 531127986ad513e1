/*
 * Maps algorithm names to new engine objects for the provider layer. The constructor fills five
 * name lists once, and the getters hand those lists out. Each of the five factory methods
 * lower-cases the requested name, compares it against fixed strings, and returns a new instance on
 * every call. An unknown name raises ProviderException. The advertised lists and the names the
 * factories accept are written separately, so adding an algorithm means editing both the
 * constructor and the matching factory.
 */
package WelveVex;

import java.util.List;
import java.util.Vector;

class DefaultCryptoProvider extends SecurityProvider {

	/**
	 * Each list holds the lower-case names the provider advertises for one category. Vector keeps
	 * insertion order, so callers see names in the order the constructor adds them.
	 */
	private List asymmetricNames = new Vector();
	private List hashNames = new Vector();
	private List macNames = new Vector();
	private List randomNames = new Vector();
	private List symmetricNames = new Vector();

	/**
	 * Several entries are aliases that lead to the same factory branch: "sha256" and "sha-256",
	 * "3des" and "tripledes", "cast5" and "cast128". Both spellings are listed so either one can
	 * be offered to callers.
	 */
	public DefaultCryptoProvider() {
		this.asymmetricNames.add("rsa");
		this.asymmetricNames.add("dsa");
		this.asymmetricNames.add("elgamal");
		this.asymmetricNames.add("ecdsa");
		this.asymmetricNames.add("eddsa");
		this.hashNames.add("sha1");
		this.hashNames.add("sha256");
		this.hashNames.add("sha-256");
		this.hashNames.add("sha384");
		this.hashNames.add("sha-384");
		this.hashNames.add("sha512");
		this.hashNames.add("sha-512");
		this.hashNames.add("sha224");
		this.hashNames.add("sha-224");
		this.hashNames.add("md2");
		this.hashNames.add("md4");
		this.hashNames.add("md5");
		this.hashNames.add("md5sha1");
		this.macNames.add("hmacsha1");
		this.macNames.add("hmacsha256");
		this.macNames.add("hmacmd5");
		this.macNames.add("hmacsha224");
		this.macNames.add("hmacsha384");
		this.macNames.add("hmacsha512");
		this.macNames.add("hmacripemd160");
		this.randomNames.add("rng");
		this.randomNames.add("rc4");
		this.randomNames.add("hash_drbg");
		this.symmetricNames.add("aes");
		this.symmetricNames.add("aesgcm");
		this.symmetricNames.add("3des");
		this.symmetricNames.add("tripledes");
		this.symmetricNames.add("des");
		this.symmetricNames.add("cast5");
		this.symmetricNames.add("cast128");
		this.symmetricNames.add("blowfish");
		this.symmetricNames.add("arcfour");
		this.symmetricNames.add("chacha20-poly1305");
		this.symmetricNames.add("aes-ccm");
	}

	@Override
	public String getName() {
		return "Acme Default Crypto Provider";
	}

	/**
	 * These getters return the stored Vector itself, not a copy, so anything a caller adds or
	 * removes changes what every later call sees.
	 */
	@Override
	public List getAsymmetricNames() {
		return this.asymmetricNames;
	}

	public List getHashNames() {
		return this.hashNames;
	}

	@Override
	public List getKeyedHashNames() {
		return this.macNames;
	}

	public List getRandomNames() {
		return this.randomNames;
	}

	@Override
	public List getSymmetricNames() {
		return this.symmetricNames;
	}

	/**
	 * Matching is exact after lower-casing, so "RSA" and "Rsa" both reach RsaEngine2, while a name
	 * such as "rsa-oaep" falls through to the exception.
	 */
	@Override
	public SlotBase getAsymmetricAlgorithm(String algorithm) throws ProviderException {
		String name = algorithm.toLowerCase();
		if (name.equals("rsa"))
			return new RsaEngine2();
		if (name.equals("dsa"))
			return new DsaSigner();
		if (name.equals("elgamal"))
			return new ElGamalCipher();
		// All five elliptic-curve names share one engine class, and each is configured with
		// setCng(false) before being returned.
		if (name.equals("ecc") || name.equals("ecdsa") || name.equals("ecdh") ||
			name.equals("ecies") || name.equals("eddsa")) {
			EcKeyEngine keyEngine = new EcKeyEngine();
			keyEngine.setCng(false);
			return keyEngine;
		}
		// The message quotes the caller's original spelling, not the lower-cased name used for
		// matching.
		throw new ProviderException("Could not create asymmetric algorithm: \"" + algorithm + "\" not supported.");
	}

	/**
	 * Each branch builds a new digest, so two callers never share hashing state. For example,
	 * "SHA-256" lower-cases to "sha-256" and yields a Sha256Digest.
	 */
	@Override
	public AbstractDigest getHashAlgorithm(String algorithm) throws ProviderException {
		String name = algorithm.toLowerCase();
		if (name.equals("sha1") || name.equals("sha-1"))
			return new Sha1Digest2();
		if (name.equals("md2"))
			return new Md2Digest();
		if (name.equals("md4"))
			return new Md4Digest();
		if (name.equals("md5"))
			return new Md5Hash();
		if (name.equals("md5sha1"))
			return new Md5Sha1Digest();
		if (name.equals("sha224") || name.equals("sha-224"))
			return new Sha224Hash();
		if (name.equals("sha256") || name.equals("sha-256"))
			return new Sha256Digest();
		if (name.equals("sha384") || name.equals("sha-384"))
			return new Sha384Digest2();
		if (name.equals("sha512") || name.equals("sha-512"))
			return new LongDigest();
		if (name.equals("sha512/224") || name.equals("sha-512/224"))
			return new Sha512t224Digest();
		if (name.equals("sha512/256") || name.equals("sha-512/256"))
			return new Sha512t256Digest();
		if (name.equals("ripemd160") || name.equals("ripemd-160") || name.equals("md160"))
			return new Ripemd160Digest();
		// The four SHA-3 sizes share one engine class, whose constructor takes the output length
		// in bits.
		if (name.equals("sha3_224") || name.equals("sha3-224"))
			return new Sha3DigestEngine(224);
		if (name.equals("sha3_256") || name.equals("sha3-256"))
			return new Sha3DigestEngine(256);
		if (name.equals("sha3_384") || name.equals("sha3-384"))
			return new Sha3DigestEngine(384);
		if (name.equals("sha3_512") || name.equals("sha3-512"))
			return new Sha3DigestEngine(512);
		if (name.equals("shake256"))
			return new Shake256Digest();
		if (name.equals("shake128"))
			return new Shake128Digest();
		if (name.equals("blake2b"))
			return new Blake2bHash();
		throw new ProviderException("Could not create hash algorithm: \"" + algorithm + "\" not supported.");
	}

	@Override
	public AbstractDigest getTlsHashAlgorithm(String algorithm) throws ProviderException {
		// TLS hash and hash lookups share one table, so each call returns a new instance
		// from the same names.
		return getHashAlgorithm(algorithm);
	}

	@Override
	public KeyedDigest getKeyedHashAlgorithm(String algorithm) throws ProviderException {
		// Hyphens are stripped before lower-casing, so "HMAC-SHA-256" becomes "HMACSHA256" and
		// then "hmacsha256". Because algorithm is reassigned here, the error at the end quotes the
		// hyphen-free form.
		algorithm = algorithm.replace("-", "");
		String name = algorithm.toLowerCase();
		if (name.equals("hmacsha1"))
			return new Sha1Digest();
		if (name.equals("hmacmd5"))
			return new Md5Digest();
		if (name.equals("hmacsha256"))
			return new HmacSha256();
		if (name.equals("hmacsha224"))
			return new Sha224Digest();
		if (name.equals("hmacsha384"))
			return new Sha384Digest();
		if (name.equals("hmacsha512"))
			return new Sha512Digest();
		if (name.equals("hmacripemd160"))
			return new HmacRipemd160();
		throw new ProviderException("Could not create keyed hash algorithm: \"" + algorithm + "\" not supported.");
	}

	/**
	 * Three names are accepted, and each call returns a fresh generator object.
	 */
	@Override
	public ByteSink10 getRandomNumberGenerator(String algorithm) throws ProviderException {
		String name = algorithm.toLowerCase();
		if (name.equals("rng"))
			return new DefaultRng();
		if (name.equals("rc4"))
			return new Rc4Cipher();
		if (name.equals("hash_drbg"))
			return new HashDrbg();
		throw new ProviderException("Could not create random number generator: \"" + algorithm + "\" not supported.");
	}

	/**
	 * "rijndael" is a second route to AesCipher. The "rc4" returned here is a cipher spec, a
	 * different class from the one getRandomNumberGenerator returns for the same name.
	 */
	@Override
	public CipherAlgorithm getSymmetricAlgorithm(String algorithm) throws ProviderException {
		String name = algorithm.toLowerCase();
		if (name.equals("aes"))
			return new AesCipher();
		if (name.equals("3des") || name.equals("tripledes"))
			return new TripleDesCore();
		if (name.equals("des"))
			return new DesCipher();
		if (name.equals("rc2"))
			return new Rc2Cipher();
		// CAST5 on the JCA cipher of that name (the project's own CAST5 tables are not there).
		if (name.equals("cast5") || name.equals("cast128"))
			return new CipherAlgorithm2(name, null);
		if (name.equals("blowfish"))
			return new BlowfishAlgorithm();
		if (name.equals("twofish"))
			return new TwofishCipher();
		if (name.equals("idea"))
			return new IdeaCipher();
		if (name.equals("rc4") || name.equals("arcfour"))
			return new Rc4CipherSpec();
		if (name.equals("tea"))
			return new TeaCipher();
		if (name.equals("xtea") || name.equals("blocktea"))
			return new BlockTeaCipher();
		if (name.equals("xxtea") || name.equals("correctedblocktea"))
			return new XxteaCipher();
		if (name.equals("rijndael"))
			return new AesCipher();
		// GCM and CCM are looked up by their hyphenated names only.
		if (name.equals("aes-gcm"))
			return new GcmEngine();
		if (name.equals("aes-ccm"))
			return new CcmCipher();
		if (name.equals("chacha20"))
			return new ChaCha20CipherSpec();
		if (name.equals("chacha20-poly1305"))
			return new ChaCha20Poly1305Cipher();
		if (name.equals("salsa20"))
			return new Salsa20Cipher();
		throw new ProviderException("Could not create symmetric algorithm: \"" + algorithm + "\" not supported.");
	}
}
