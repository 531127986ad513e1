package WelveVex;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Factory class for creating cryptographic algorithm objects and performing
 * various common cryptographic procedures.
 */
public class CryptoFactory
{
	/**
	 * Pattern helper used to decode the symmetric algorithm from the cipher
	 * string.
	 */
	private static RegexPattern
		patternHelper = new RegexPattern(
			"((?:3|triple)?des|aes-gcm$|aes-ccm$|aes|rijndael|rc2|cast5|cast128|(?:blow|two)fish|rc4|chacha20-poly1305|chacha20|idea|salsa20|arcfour|(?:xx|x)?tea)((?<=aes)128|192|256)?((?<=arcfour)[128|256])?(?:(?<=(?:3|triple)des)-ede)?(?:-(cbc|ecb))?",
			4
		)
	;
	
	
	/**
	 * Set the default padding for the symmetric algorithm.
	 * @param model Model to use.
	 * @param padding Padding to use.
	 */
	public static void setDefaultPadding(CipherAlgorithm model, int padding)
	{
		model.setModeParamB(padding);
	}
	
	/**
	 * Set the chunk size for the symmetric algorithm.
	 * @param model Model to use.
	 * @param chunkSize New chunk size.
	 */
	public static void setChunkSize(CipherAlgorithm model, int chunkSize)
	{
		model.setChunkSize(chunkSize);
	}
	
	/**
	 * Set the model key. Used as generic key-set function.
	 * @param model Model to use.
	 * @param key Key to use.
	 */
	public static void setKey(CipherAlgorithm model, byte[] key)
		throws ProviderException
	{
		if(model instanceof ExtendedSymmetricCipher) {
			((ExtendedSymmetricCipher)model).setKey(key);
		} else {
			model.setKey(key);
		}
	}
	
	/**
	 * Set the iv or salt. Used as a generic iv-set function.
	 * @param model Model to use.
	 * @param ivOrSalt IV or salt to use.
	 */
	public static void setIv(CipherAlgorithm model, byte[] ivOrSalt)
		throws ProviderException
	{
		if(model instanceof ExtendedSymmetricCipher) {
			((ExtendedSymmetricCipher)model).setIv(ivOrSalt);
		} else {
			model.setIv(ivOrSalt);
		}
	}
	
	/**
	 * Get the IV or salt. Used as a generic iv-get function.
	 * @param model Model to use.
	 * @return Salt/IV.
	 */
	public static byte[] getIv(CipherAlgorithm model)
		throws ProviderException
	{
		return model.getIv();
	}
	
	/**
	 * Set the padding type. Used as a generic padding-type for the model.
	 * @param model Model to use.
	 * @param padding Padding type to set.
	 * @throws CryptoException
	 */
	public static void setPaddingType(CipherAlgorithm model, int padding)
		throws ProviderException
	{
		model.setModeParamB(padding);
	}
	
	/**
	 * Get the padding type used by the model. Used as a generic padding-get
	 * function.
	 * @param model Model to get from.
	 * @return Padding type used.
	 */
	public static int getPaddingType(CipherAlgorithm model)
		throws ProviderException
	{
		return model.getModeParamB();
	}
	
	/**
	 * Get the block size of the given model. Used as a generic block-size-get
	 * function.
	 * @param model Model to get from.
	 * @return The block size of the model.
	 */
	public static int getBlockSize(CipherAlgorithm model)
	{
		return model.getBlockSize();
	}

	/**
	 * Sets the key size of the model in bits, for a cipher whose key size goes with the
	 * algorithm id (an OpenPGP symmetric algorithm, a PKCS#12 RC2 variant).
	 * @param model The model.
	 * @param keyBits The key size in bits.
	 */
	public static void setBlockMode(CipherAlgorithm model, int keyBits)
		throws ProviderException
	{
		model.setKeySize(keyBits);
	}
	
	/**
	 * Set the mode of the model.
	 * @param model The model.
	 * @param mode The new mode.
	 */
	public static void setMode(SlotBase model, int mode)
		throws ProviderException
	{
		model.setMode(mode);
	}
	
	/**
	 * Get the mode of the model.
	 * @param model Model to get from.
	 * @return Current mode.
	 */
	public static int getMode(SlotBase model)
		throws ProviderException
	{
		return model.getMode();
	}
	
	/**
	 * Get the keyspec of the asymmetric algorithm model.
	 * @param model Model to get key from.
	 * @param secret Whether the secret part of the key is requested.
	 * @return The keyspec.
	 */
	public static Object getKeySpec(SlotBase model, boolean secret)
		throws ProviderException
	{
		// The FIPS check comes first, so a FIPS model is never dispatched by its concrete
		// algorithm type.
		if(model instanceof BcfipsCrypto) {
			return ((BcfipsCrypto)model).exportKey(secret);
		} else if(model instanceof RsaEngine2) {
			return ((RsaEngine2)model).exportKey(secret, false);
		} else if(model instanceof DsaSigner) {
			return ((DsaSigner)model).openBlock(secret);
		} else if(model instanceof DhAlgorithm) {
			return ((DhAlgorithm)model).getKeySpec(secret);
		} else if(model instanceof EcKeyEngine) {
			return ((EcKeyEngine)model).copyKey(secret);
		}
		
		throw new CryptoException("Invalid asymmetric algorithm");
	}
	
	/**
	 * Return the minimum accepted key size by the given DiffieHellman
	 * parameters object.
	 * @param parameters Parameters object to get minimum key size from.
	 * @return Minimum accepted key size.
	 */
	public static int getMinKeySize(DhParameters parameters)
	{
		return parameters.getMinKeySize();
	}
	
	/**
	 * Return the maximum accepted key size by the given DiffieHellman
	 * parameters object.
	 * @param parameters Parameters object to get maximum key size from.
	 * @return Maximum accepted key size.
	 */
	public static int getMaxKeySize(DhParameters parameters)
	{
		return parameters.getMaxKeySize();
	}
	
	/**
	 * Get the output size (alias to digest-size) of the model.
	 * @param model Model to get from.
	 * @return Digest size, aka output size.
	 */
	public static int getDigestSize(AbstractDigest model)
	{
		return model.getDigestSize();
	}
	
	/**
	 * Create a JDK message digest for a hash name given with or without the hyphen, so "SHA256"
	 * and "SHA-256" both give SHA-256.
	 * @param algorithm Hash name.
	 * @return The message digest.
	 * @throws java.security.NoSuchAlgorithmException if the JDK has no such algorithm.
	 */
	public static java.security.MessageDigest createHasher(String algorithm) throws java.security.NoSuchAlgorithmException
	{
		String name = algorithm.toUpperCase();
		if(name.startsWith("SHA") && !name.startsWith("SHA-") && !name.startsWith("SHA3"))
			name = "SHA-" + name.substring(3);
		return java.security.MessageDigest.getInstance(name);
	}

	/**
	 * Get output size (digest size) of the given digest algorithm.
	 * @param algorithm Algorithm to get length from.
	 * @return Digest size or -1 if cannot be detected.
	 */
	public static int getDigestLength(String algorithm)
	{
		// Sizes are in bits, e.g. sha256 gives 256. Unknown names give -1.
		if(TextUtil.matchesAlgorithm(algorithm, "sha1")) {
			return 160;
		} else if(TextUtil.matchesAlgorithm(algorithm, "sha256") || TextUtil.matchesAlgorithm(algorithm, "sha-256")) {
			return 256;
		} else if(TextUtil.matchesAlgorithm(algorithm, "sha224") || TextUtil.matchesAlgorithm(algorithm, "sha-224")) {
			return 224;
		} else if(TextUtil.matchesAlgorithm(algorithm, "sha384") || TextUtil.matchesAlgorithm(algorithm, "sha-384")) {
			return 384;
		} else if(TextUtil.matchesAlgorithm(algorithm, "sha512") || TextUtil.matchesAlgorithm(algorithm, "sha-512")) {
			return 512;
		} else if(TextUtil.matchesAlgorithm(algorithm, "md5")) {
			return 128;
		} else {
			return -1;
		}
	}
	
	/**
	 * Get the digest data.
	 * @param model Model to get from.
	 * @return Digest data.
	 */
	public static byte[] getDigest(AbstractDigest model)
	{
		return model.getDigest();
	}
	
	/**
	 * Set the password/key for the HMAC algorithm.
	 * @param model Model to use.
	 * @param key Key data.
	 */
	public static void setHmacKey(KeyedDigest model, byte[] key)
		throws ProviderException
	{
		model.setBytes(key);
	}
	
	/**
	 * Set the key size of the model.
	 * @param model Model to set the key size to.
	 * @param mode Key size to use.
	 */
	public static void setKeySize(SlotBase model, int mode)
		throws ProviderException
	{
		// In FIPS mode the model must be a BcfipsCrypto, otherwise an EcKeyEngine, or
		// the cast throws ClassCastException.
		if(SecurityProvider.isFipsProvider()) {
			((BcfipsCrypto)model).setType(mode);
		} else {
			((EcKeyEngine)model).setKeySize(mode);
		}
	}
	
	/**
	 * Compare two algorithm names ignoring case.
	 * @param baseAlgorithmName Base algorithm name which is being compared
	 * against.
	 * @param algorithmString A string which is being compared.
	 * @return True if the names are equal ignoring case, false otherwise.
	 */
	public static boolean algorithmEquals(String baseAlgorithmName, String algorithmString)
	{
		return baseAlgorithmName.equalsIgnoreCase(algorithmString);
	}
	
	/**
	 * Create a new symmetric algorithm model.
	 * @param algorithm Absolute or relative algorithm name.
	 * @return New symmetric algorithm model.
	 */
	public static CipherAlgorithm createSymmetric(String algorithm)
		throws ProviderException
	{
		// Only group 1, the base algorithm name, is passed on; the key size and mode captured by
		// the pattern are not used here.
		RegexScanner
			match = CryptoFactory.patternHelper.matcher(algorithm)
		;
		
		// Is invalid algorithm?
		if(!match.isMatched()) {
			throw new CryptoException(
				"Symmetric algorithm \"" + algorithm + "\" is not supported."
			);
		}
		
		return SecurityProvider
			.getProvider()
			.getSymmetricAlgorithm(match.group(1))
		;
	}
	
	/**
	 * Create a new symmetric algorithm model. The model is not yet set for
	 * and should be before use.
	 * @param algorithm Algorithm to create.
	 * @param keySizeInBits Key size in bits.
	 * @return New symmetric algorithm engine.
	 */
	public static CipherAlgorithm createSymmetric(String algorithm, int keySizeInBits)
		throws ProviderException
	{
		RegexScanner
			match = CryptoFactory.patternHelper.matcher(algorithm);
		;
		
		// Is invalid algorithm?
		if(!match.isMatched()) {
			throw new CryptoException(
				"Symmetric algorithm \"" + algorithm + "\" is not supported."
			);
		}
		
		return SecurityProvider
			.createProvider(keySizeInBits)
			.getSymmetricAlgorithm(match.group(1))
		;
	}
	
	/**
	 * Create a random number generator.
	 * @return Random number generator.
	 */
	public static ByteSink10 getRandom()
		throws ProviderException
	{
		// Mode 2 selects "hash_drbg"; any other value selects "RNG".
		return SecurityProvider
			.getProvider()
			.getRandomNumberGenerator(
				Constants.randomGeneratorMode == 2
					? "hash_drbg"
					: "RNG"
			)
		;
	}
	
	/**
	 * Create a random number generator.
	 * @return Random number generator or null on error.
	 */
	public static ByteSink10 getRandomOrNull()
	{
		ByteSink10
			generator = null
		;
		
		// A failure gives null. The fillRandom overloads that use it then fail with a
		// NullPointerException rather than a CryptoException.
		try {
			generator = CryptoFactory.getRandom();
		} catch(ProviderException e) {}
		
		return generator;
	}
	
	/**
	 * Get a new Java pseudo-random number generator instance.
	 * @param algorithm Algorithm to use (defaults to SHA1PRNG, or DEFAULT
	 * with the BCFIPS provider).
	 * @return Pseudo-random number generator.
	 */
	public static SecureRandom createSecureRandom(String algorithm)
	{
		try {
			// Without an algorithm name, BCFIPS uses "DEFAULT" and the standard providers use
			// "SHA1PRNG". Checked failures are rethrown unchecked with only the message.
			return Constants.useBcFips
				? SecureRandom.getInstance(
					null == algorithm ? "DEFAULT" : algorithm,
					"BCFIPS"
				)
				: SecureRandom.getInstance(
					null == algorithm ? "SHA1PRNG" : algorithm
				);
		} catch(Exception e) {
			throw new ApiException(e.getMessage());
		}
	}
	
	/**
	 * Create a new digest for the given algorithm.
	 * @param algorithm Algorithm to wrap.
	 * @return New digest implementation.
	 */
	public static AbstractDigest createDigest(String algorithm)
		throws ProviderException
	{
		return SecurityProvider
			.getProvider()
			.getHashAlgorithm(algorithm)
		;
	}
	
	/**
	 * Create a new digest engine with a custom keySizeInBits.
	 * @param algorithm Algorithm to create.
	 * @param keySizeInBits Engine key size in bits.
	 * @return Digest engine.
	 */
	public static AbstractDigest createDigest(String algorithm, int keySizeInBits)
		throws ProviderException
	{
		return SecurityProvider
			.createProvider(keySizeInBits)
			.getHashAlgorithm(algorithm)
		;
	}
	
	/**
	 * Create a new data authentication algorithm engine wrapper.
	 * @param algorithm Algorithm to wrap.
	 */
	public static AbstractDigest createMac(String algorithm)
		throws ProviderException
	{
		return SecurityProvider
			.getProvider()
			.getTlsHashAlgorithm(algorithm)
		;
	}
	
	/**
	 * Get digest data.
	 * @param algorithm Digest algorithm to use.
	 * @param data Data to digest.
	 * @param offset Offset of the data.
	 * @param length Length of the data.
	 * @return Digested data.
	 */
	public static byte[] digest(
		String algorithm,
		byte[] data,
		int offset,
		int length
	) throws ProviderException
	{
		return CryptoFactory
			.createDigest(algorithm)
			.digestRange(
				data,
				offset,
				length
			)
		;
	}
	
	/**
	 * Get digest data.
	 * @param algorithm Digest algorithm to use.
	 * @param data Data to digest.
	 * @return Digested data.
	 */
	public static byte[] digest(String algorithm, byte[] data)
		throws ProviderException
	{
		return CryptoFactory.digest(
			algorithm,
			data,
			0,
			data.length
		);
	}
	
	/**
	 * Create a new HMAC engine.
	 * @param algorithm Algorithm to wrap.
	 * @return New HMAC implementation.
	 */
	public static KeyedDigest createHmac(String algorithm)
		throws ProviderException
	{
		return SecurityProvider
			.getProvider()
			.getKeyedHashAlgorithm(algorithm)
		;
	}
	
	/**
	 * Create and return a HMAC data.
	 * @param algorithm Algorithm to use.
	 * @param key Key to use.
	 * @param data Data to add to HMAC.
	 * @return HMAC.
	 */
	public static byte[] hmac(String algorithm, byte[] key, byte[] data)
		throws ProviderException
	{
		return CryptoFactory.hmac(
			algorithm,
			key,
			data,
			0,
			data.length
		);
	}
	
	/**
	 * Create and return a HMAC data.
	 * @param algorithm Algorithm to use.
	 * @param key Key to use.
	 * @param data Data to add to HMAC.
	 * @param offset Offset of the data.
	 * @param length Length of the data.
	 * @return HMAC.
	 */
	public static byte[] hmac(
		String algorithm,
		byte[] key,
		byte[] data,
		int offset,
		int length
	) throws ProviderException
	{
		KeyedDigest
			hmac = CryptoFactory.createHmac(algorithm)
		;
		
		CryptoFactory.setHmacKey(
			hmac,
			key
		);
		
		return hmac.digestRange(
			data,
			offset,
			length
		);
	}
	
	/**
	 * Create and return new asymmetric algorithm model.
	 * @param algorithm Algorithm to use.
	 * @return Asymmetric algorithm.
	 */
	public static SlotBase createAsymmetric(String algorithm)
		throws ProviderException
	{
		return SecurityProvider
			.getProvider()
			.getAsymmetricAlgorithm(algorithm)
		;
	}
	
	/**
	 * Generate and return random data.
	 * @param length Length of the data to generate.
	 * @return Random data.
	 */
	public static byte[] randomBytes(int length)
	{
		byte[]
			data = new byte[length]
		;
		
		CryptoFactory.fillRandom(
			data,
			0,
			length
		);
		
		return data;
	}
	
	/**
	 * Generate random data and set to the dest data.
	 * @param dest Destination.
	 */
	public static void fillRandom(byte[] dest)
	{
		CryptoFactory.fillRandom(
			dest,
			0,
			dest.length
		);
	}
	
	/**
	 * Generate random data and set to the dest data.
	 * @param random Random generator to use.
	 * @param dest Destination.
	 */
	public static void fillRandom(ByteSink10 random, byte[] dest)
	{
		CryptoFactory.fillRandom(
			random,
			dest,
			0,
			dest.length
		);
	}
	
	/**
	 * Generate random data and set to the dest data.
	 * @param dest Destination.
	 * @param offset Offset of the data.
	 * @param length Length of the data.
	 */
	public static void fillRandom(byte[] dest, int offset, int length)
	{
		CryptoFactory.fillRandom(
			CryptoFactory.getRandomOrNull(),
			dest,
			offset,
			length
		);
	}
	
	/**
	 * Generate random data and set to the dest data.
	 * @param random Random generator to use.
	 * @param dest Destination.
	 * @param offset Offset of the data.
	 * @param length Length of the data.
	 */
	public static void fillRandom(ByteSink10 random, byte[] dest, int offset, int length)
	{
		// The length is clipped so that no bytes are written past the end of dest. A negative
		// result throws NegativeArraySizeException.
		length = Math.min(length, dest.length-offset);
		byte[] data = new byte[length];
		
		random.write(data);
		System.arraycopy(data, 0, dest, offset, length);
	}
	
	/**
	 * Sign data.
	 * @param key The signer key.
	 * @param data Data to sign.
	 * @param digestAlgorithm Digest algorithm to use.
	 * @return Signature.
	 */
	public static byte[] sign(
		Object key,
		byte[] data,
		String digestAlgorithm
	) throws ProviderException
	{
		return sign(
			key,
			data,
			digestAlgorithm,
			false
		);
	}
	
	/**
	 * Sign data.
	 * @param key The signer key.
	 * @param data Data to sign.
	 * @param digestAlgorithm Digest algorithm to use.
	 * @param plainSign If true, we're signing data without the digest
	 * prepending. Should be used only for special cases.
	 * @return Signature.
	 */
	public static byte[] sign(
		Object key,
		byte[] data,
		String digestAlgorithm,
		boolean plainSign
	) throws ProviderException
	{
		if(SecurityProvider.isFipsProvider()) {
			String
				algorithm = "RSA"
			;
			
			if(key instanceof DsaKey) {
				algorithm = "DSA";
			} else if(key instanceof CurveKeyPair) {
				algorithm = "ECDSA";
			}
			
			BcfipsCrypto
				model = (BcfipsCrypto)CryptoFactory.createAsymmetric(algorithm)
			;
			
			model.importKey(key);
			
			return model.signData(
				digestAlgorithm,
				data,
				plainSign,
				-1
			);
		}
		
		// EdDSA signs the data itself without a separate digest
		if(
			key instanceof CurveKeyPair &&
			((CurveKeyPair)key).isEdwards() &&
			TextUtil.isEmpty(digestAlgorithm)
		) {
			EcKeyEngine
				signer = (EcKeyEngine)CryptoFactory.createAsymmetric("EdDSA");
			
			signer.setCng(false);
			signer.importKey((CurveKeyPair)key);
			
			return signer.sign(data);
		}
		
		// Generate sign hash
		AbstractDigest
			digest = CryptoFactory
				.createDigest(digestAlgorithm)
		;
		
		return CryptoFactory.signHash(
			key,
			digest.digestAll(data),
			digestAlgorithm,
			plainSign
		);
	}
	
	/**
	 * Sign a pre-hashed signature data.
	 * @param key The signer key.
	 * @param preHashedData Pre-hashed signature data.
	 * @param digestAlgorithm Digest algorithm to use.
	 * @return Signature.
	 */
	public static byte[] signHash(
		Object key,
		byte[] preHashedData,
		String digestAlgorithm
	) throws ProviderException
	{
		return signHash(
			key,
			preHashedData,
			digestAlgorithm,
			false
		);
	}
	
	/**
	 * Sign a pre-hashed signature data.
	 * @param key The signer key.
	 * @param preHashedData Data to sign.
	 * @param digestAlgorithm Digest algorithm to use.
	 * @param plainSign If true, we're signing data without the digest
	 * prepending. Should be used only for special cases.
	 * @return Signature.
	 */
	public static byte[] signHash(
		Object key,
		byte[] preHashedData,
		String digestAlgorithm,
		boolean plainSign
	) throws ProviderException
	{
		return CryptoFactory.signHash(
			key,
			preHashedData,
			digestAlgorithm,
			plainSign,
			digestAlgorithm,
			-1,
			false
		);
	}
	
	/**
	 * Sign a pre-hashed signature data using pre-defined digest algorithm.
	 * @param key The signer key.
	 * @param preHashedData Pre-hashed signature data.
	 * @param digestAlgorithm Digest algorithm which was used to prehash
	 * the signature data.
	 * @param plainSign If true, we're signing data without the digest
	 * prepending. Should be used only for special cases.
	 * @param algorithm Algorithm to use.
	 * @param keySizeInBits Optional signature key size in bits, -1 if not
	 * given.
	 * @param readRawData If true, DSA and EC signers are set to data
	 * format 1.
	 * @return Signature.
	 */
	public static byte[] signHash(
		Object key,
		byte[] preHashedData,
		String digestAlgorithm,
		boolean plainSign,
		String algorithm,
		int keySizeInBits,
		boolean readRawData
	) throws ProviderException
	{
		return CryptoFactory.signHash(
			key,
			preHashedData,
			digestAlgorithm,
			plainSign,
			algorithm,
			keySizeInBits,
			readRawData,
			true
		);
	}
	
	/**
	 * Sign a pre-hashed signature data using pre-defined digest algorithm.
	 * @param key The signer key.
	 * @param preHashedData Pre-hashed signature data.
	 * @param digestAlgorithm Digest algorithm which was used to prehash
	 * the signature data.
	 * @param plainSign If true, we're signing data without the digest
	 * prepending. Should be used only for special cases.
	 * @param algorithm Algorithm to use.
	 * @param keySizeInBits Optional signature key size in bits, -1 if not
	 * given.
	 * @param readRawData If true, DSA and EC signers are set to data
	 * format 1.
	 * @param sign If true, RSA signing is given the digest algorithm,
	 * otherwise it is signed without it.
	 * @return Signature.
	 */
	public static byte[] signHash(
		Object key,
		byte[] preHashedData,
		String digestAlgorithm,
		boolean plainSign,
		String algorithm,
		int keySizeInBits,
		boolean readRawData,
		boolean sign
	) throws ProviderException
	{
		// In FIPS mode the readRawData and sign flags are not used.
		if(SecurityProvider.isFipsProvider()) {
			String
				engineAlgorithm = "RSA"
			;
			
			if(key instanceof DsaKey) {
				engineAlgorithm = "DSA";
			} else if(key instanceof CurveKeyPair) {
				engineAlgorithm = "ECDSA";
			}
			
			BcfipsCrypto
				model = (BcfipsCrypto)CryptoFactory.createAsymmetric(engineAlgorithm)
			;
			
			model.importKey(key);
			
			return model.signHashWithOptions(
				preHashedData,
				digestAlgorithm,
				plainSign,
				algorithm,
				keySizeInBits
			);
		}
		
		// RSA signature? Special-stuff
		if(key instanceof RsaKeyData) {
			RsaEngine2
				model = (RsaEngine2)CryptoFactory.createAsymmetric("RSA");
			
			// Set signers
			model.importKey((RsaKeyData)key);
			
			// When sign is false the RSA path signs the raw data and does not pass the digest
			// algorithm.
			return sign
				? model.signHashWithOptions(
					preHashedData,
					digestAlgorithm,
					plainSign,
					algorithm,
					keySizeInBits
				)
				: model.signRaw(
					preHashedData,
					plainSign,
					algorithm,
					keySizeInBits
				)
			;
		}
		// ECDSA signature?
		else if(key instanceof CurveKeyPair) {
			EcKeyEngine
				signer
			;
			
			if(((CurveKeyPair)key).isEdwards()) {
				signer = (EcKeyEngine)CryptoFactory
					.createAsymmetric("EdDSA");
				;
			} else {
				signer = (EcKeyEngine)CryptoFactory
					.createAsymmetric("ECDSA");
				;
			}
			
			signer.importKey((CurveKeyPair)key);
			
			// Data format 1 is set only when requested; otherwise the signer keeps its own
			// default.
			if(readRawData) {
				signer.setMode(1);
			}
			
			return signer.signHash(preHashedData);
		}
		// DSA signature
		else if(key instanceof DsaKey) {
			DsaSigner
				signer = (DsaSigner)CryptoFactory.createAsymmetric("DSA");
			;
			
			// Set signers
			signer.setParameters((DsaKey)key);
			
			if(readRawData) {
				signer.setSignatureFormat(1);
			}
			
			return signer.sign(
				preHashedData,
				digestAlgorithm
			);
		} else {
			// A null key reaches this branch and causes a NullPointerException from toString.
			throw new CryptoException(
				"Cannot use \"" +
				key.toString() +
				"\" algorithm for data signing."
			);
		}
	}
	
	/**
	 * Verify data.
	 * @param key Private or public key to verify with.
	 * @param signature Signature data.
	 * @param data Data that was signed.
	 * @param digestAlgorithm Digest algorithm to use.
	 * @return True if signature matches, false otherwise.
	 */
	public static boolean verify(
		Object key,
		byte[] signature,
		byte[] data,
		String digestAlgorithm
	) {
		return verify(
			key,
			signature,
			data,
			digestAlgorithm,
			false
		);
	}
	
	/**
	 * Verify data using the given digest algorithm.
	 * @param key Private or public key to verify with.
	 * @param signature Signature data.
	 * @param dataThatWasDigestedWithTheNextParam Data that is digested with
	 * the next param before the signature is checked.
	 * @param digestAlgorithm Digest algorithm to use.
	 * @param plainSign If true, the signature data is raw signature data.
	 * @return True if signature matches, false otherwise.
	 */
	public static boolean verify(
		Object key,
		byte[] signature,
		byte[] dataThatWasDigestedWithTheNextParam,
		String digestAlgorithm,
		boolean plainSign
	) {
		// Every engine or provider exception, including an unknown digest name, is reported as a failed
		// verification.
		try {
			if(SecurityProvider.isFipsProvider()) {
				String
					algorithm = "RSA"
				;
				
				if(key instanceof DsaKey) {
					algorithm = "DSA";
				} else if(key instanceof CurveKeyPair) {
					algorithm = "ECDSA";
				}
				
				BcfipsCrypto
					model = (BcfipsCrypto)CryptoFactory.createAsymmetric(algorithm)
				;
				
				model.importKey(key);
				
				return model.verifyData(
					dataThatWasDigestedWithTheNextParam,
					digestAlgorithm,
					signature,
					plainSign,
					-1
				);
			}
			
			// EdDSA verifies the data itself without a separate digest
			if(
				key instanceof CurveKeyPair &&
				((CurveKeyPair)key).isEdwards() &&
				TextUtil.isEmpty(digestAlgorithm)
			) {
				EcKeyEngine
					signer = (EcKeyEngine)CryptoFactory.createAsymmetric("EdDSA");
				
				signer.setCng(false);
				signer.importKey((CurveKeyPair)key);
				
				return signer.verify(dataThatWasDigestedWithTheNextParam, signature);
			}
			
			// Generate sign hash
			AbstractDigest
				digester = CryptoFactory
					.createDigest(digestAlgorithm)
			;
			
			// Check the signature
			return CryptoFactory.verifyHash(
				key,
				signature,
				digester.digestAll(dataThatWasDigestedWithTheNextParam),
				digestAlgorithm,
				plainSign,
				digestAlgorithm,
				-1
			);
		} catch(ProviderException e) {}
		
		return false;
	}
	
	/**
	 * Verify a signature against a pre-hashed digest. If verification fails,
	 * false is returned and no exception is let out.
	 * @param key Key to use.
	 * @param preHashedSignature Signature to verify.
	 * @param signature Digest of the signed data.
	 * @param digestAlgorithm Digest algorithm to use.
	 * @return True if verification passes, false otherwise.
	 */
	public static boolean verifyHash(
		Object key,
		byte[] preHashedSignature,
		byte[] signature,
		String digestAlgorithm
	) {
		return verifyHash(
			key,
			preHashedSignature,
			signature,
			digestAlgorithm,
			false,
			digestAlgorithm,
			-1,
			true
		);
	}
	
	/**
	 * Verify a signature against a pre-hashed digest.
	 * @param key Key to use.
	 * @param preHashedSignature Signature to verify.
	 * @param signature Digest of the signed data.
	 * @param digestAlgorithm Digest algorithm to use.
	 * @param plainSign If true, signing is performed without ASN.1
	 * structure.
	 * @param algorithm Algorithm to use.
	 * @param keySizeInBits Optional signature key size in bits, -1 if not
	 * given.
	 * @return True if verification passes, false otherwise.
	 */
	public static boolean verifyHash(
		Object key,
		byte[] preHashedSignature,
		byte[] signature,
		String digestAlgorithm,
		boolean plainSign,
		String algorithm,
		int keySizeInBits
	) {
		return verifyHash(
			key,
			preHashedSignature,
			signature,
			digestAlgorithm,
			plainSign,
			algorithm,
			keySizeInBits,
			true
		);
	}
	
	/**
	 * Verify a signature against a pre-hashed digest.
	 * @param key Key to use.
	 * @param preHashedSignature Signature to verify.
	 * @param signature Digest of the signed data.
	 * @param digestAlgorithm Digest algorithm to use.
	 * @param plainSign If true, signing is performed without ASN.1
	 * structure.
	 * @param algorithm Algorithm to use.
	 * @param keySizeInBits Optional signature key size in bits, -1 if not
	 * given.
	 * @param pkcs1v1_5 Passed to the RSA verifier.
	 * @return True if verification passes, false otherwise.
	 */
	public static boolean verifyHash(
		Object key,
		byte[] preHashedSignature,
		byte[] signature,
		String digestAlgorithm,
		boolean plainSign,
		String algorithm,
		int keySizeInBits,
		boolean pkcs1v1_5
	) {
		try {
			if(SecurityProvider.isFipsProvider()) {
				// In FIPS mode any key that is neither RSA nor EC is treated as DSA.
				String
					engineAlgorithm = "DSA"
				;
				
				if(key instanceof RsaKeyData) {
					engineAlgorithm = "RSA";
				} else if(key instanceof CurveKeyPair) {
					engineAlgorithm = "ECDSA";
				}
				
				BcfipsCrypto
					model = (BcfipsCrypto)CryptoFactory.createAsymmetric(engineAlgorithm)
				;
				
				model.importKey(key);
				
				return model.verifyHash(
					signature,
					digestAlgorithm,
					preHashedSignature
				);
			}
			
			if(key instanceof RsaKeyData) {
				RsaEngine2
					model = (RsaEngine2)CryptoFactory.createAsymmetric("RSA");
				;
				
				model.importKey((RsaKeyData)key);
				
				return model.verifyHashWithOptions(
					signature,
					digestAlgorithm,
					preHashedSignature,
					plainSign,
					algorithm,
					keySizeInBits,
					pkcs1v1_5
				);
			} else if(key instanceof CurveKeyPair) {
				// A non-FIPS EC key is checked with EdDSA for an Edwards curve, otherwise with ECDSA.
				EcKeyEngine
					signer = (EcKeyEngine)CryptoFactory
						.createAsymmetric(((CurveKeyPair)key).isEdwards() ? "EdDSA" : "ECDSA");
					;
				
				signer.importKey((CurveKeyPair)key);
				
				return signer.verifyHash(signature, preHashedSignature);
			} else {
				// Any key that is neither RSA nor EC falls through to DSA, and a wrong key type
				// fails the cast with an exception that is not caught.
				DsaSigner
					signer = (DsaSigner)CryptoFactory.createAsymmetric("DSA");
				;
				
				signer.setParameters((DsaKey)key);
				
				return signer.verify(
					signature,
					digestAlgorithm,
					preHashedSignature
				);
			}
		} catch(ProviderException e) {}
		
		return false;
	}
	
	/**
	 * Encrypt a chunk of data with the given public key.
	 * @param key Key to use.
	 * @param data Data to encrypt.
	 * @param oaepHash OAEP flag passed to the engine.
	 * @return Encrypted data.
	 */
	public static byte[] encrypt(
		Object key,
		byte[] data,
		boolean oaepHash
	) throws ProviderException
	{
		return encrypt(
			key,
			data,
			oaepHash,
			null,
			null,
			null
		);
	}
	
	
	/**
	 * Encrypt a chunk of data with the given public key.
	 * @param key Key to use.
	 * @param data Data to encrypt.
	 * @param oaepHash OAEP flag passed to the engine.
	 * @param padding Padding to use (null for not to use).
	 * @param mgfParams MGF parameters, if not used, then null.
	 * @param parameters Parameters for the algorithm, if
	 * not used, then null.
	 * @return Encrypted data.
	 */
	public static byte[] encrypt(
		Object key,
		byte[] data,
		boolean oaepHash,
		byte[] padding,
		Object mgfParams,
		String parameters
	) throws ProviderException
	{
		if(key instanceof RsaKeyData) {
			if(SecurityProvider.isFipsProvider()) {
				BcfipsCrypto
					engine = (BcfipsCrypto)CryptoFactory.createAsymmetric("RSA");
				;
				
				engine.importKey(key);
				
				return engine.wrapKey(
					data,
					oaepHash,
					padding,
					mgfParams,
					parameters
				);
			} else {
				RsaEngine2
					engine = (RsaEngine2)CryptoFactory.createAsymmetric("RSA");
				;
				
				engine.importKey((RsaKeyData)key);
				
				return engine.wrapKey(
					data,
					oaepHash,
					padding,
					mgfParams,
					parameters
				);
			}
		}
		
		// Only RSA keys are supported; any other key type, including null, ends here.
		throw new CryptoException(
			"Algorithm \"" + (
				key instanceof DsaKey
					? "DSA"
					: "UNKNOWN"
			)+
			"\" cannot be used to for public-key data encryption."
		);
	}
	
	/**
	 * Decrypt a chunk of data with the given private key.
	 * @param key Key to use.
	 * @param data Data to decrypt.
	 * @param oaepHash OAEP flag passed to the engine.
	 * @return Decrypted data.
	 */
	public static byte[] decrypt(
		Object key,
		byte[] data,
		boolean oaepHash
	) throws ProviderException
	{
		return decrypt(
			key,
			data,
			oaepHash,
			null,
			null,
			null
		);
	}
	
	/**
	 * Decrypt a chunk of data with the given private key.
	 * @param key Key to use.
	 * @param data Data to decrypt.
	 * @param oaepHash OAEP flag passed to the engine.
	 * @param padding Padding to use (null for not to use).
	 * @param mgfParams MGF parameters, if not used, then null.
	 * @param parameters Parameters for the algorithm, if
	 * not used, then null.
	 * @return Decrypted data.
	 */
	public static byte[] decrypt(
		Object key,
		byte[] data,
		boolean oaepHash,
		byte[] padding,
		Object mgfParams,
		String parameters
	) throws ProviderException
	{
		if(key instanceof RsaKeyData) {
			// In this path the engine type decides the branch, rather than the FIPS flag.
			SlotBase model = CryptoFactory
				.createAsymmetric("RSA");
			;
			
			if(model instanceof BcfipsCrypto) {
				BcfipsCrypto
					engine = (BcfipsCrypto)model
				;
				
				engine.importKey(key);
				
				return engine.unwrapKey(
					data,
					oaepHash,
					padding,
					mgfParams,
					parameters
				);
			} else {
				RsaEngine2
					engine = (RsaEngine2)model
				;
				
				engine.importKey((RsaKeyData)key);
				
				return engine.unwrapKey(
					data,
					oaepHash,
					padding,
					mgfParams,
					parameters
				);
			}
		}
		
		throw new CryptoException(
			"Algorithm \"" + (
				key instanceof DsaKey
					? "DSA"
					: "UNKNOWN"
			)+
			"\" cannot be used to for public-key data decryption."
		);
	}
	
	/**
	 * Derive a key from a passphrase.
	 * @param iterations Iterations to use.
	 * @param algorithm Algorithm to use.
	 * @param passphrase Passphrase to use.
	 * @param salt Salt to use.
	 * @param length Output length in bytes.
	 * @return Derived key.
	 */
	public static byte[] deriveKey(
		int iterations,
		String algorithm,
		String passphrase,
		byte[] salt,
		int length
	) throws ProviderException
	{
		if(SecurityProvider.isFipsProvider()) {
			return CryptoFactory.deriveKeyFips(
				iterations,
				algorithm,
				passphrase.toCharArray(),
				salt,
				length
			);
		}
		
		return CryptoFactory.deriveKeyDefault(
			iterations,
			algorithm,
			TextUtil.toUtf8(passphrase),
			salt,
			length
		);
	}
	
	/**
	 * Derive a key from a passphrase.
	 * @param iterations Iterations to use.
	 * @param algorithm Algorithm to use.
	 * @param passphrase Passphrase to use.
	 * @param salt Salt to use.
	 * @param length Output length in bytes.
	 * @return Derived key.
	 */
	public static byte[] deriveKey(
		int iterations,
		String algorithm,
		byte[] passphrase,
		byte[] salt,
		int length
	) throws ProviderException
	{
		if(SecurityProvider.isFipsProvider()) {
			// The FIPS path needs the passphrase as characters, so the bytes must be valid UTF-8
			// to be decoded.
			if(!TextUtil.isUtf8(passphrase)) {
				throw new CryptoException(
					"PBKDF2 requires a UTF8 password string."
				);
			}
			
			return CryptoFactory.deriveKeyFips(
				iterations,
				algorithm,
				TextUtil.fromUtf8(passphrase)
					.toCharArray(),
				salt,
				length
			);
		}
		
		return CryptoFactory.deriveKeyDefault(
			iterations,
			algorithm,
			passphrase,
			salt,
			length
		);
	}
	
	/**
	 * Derive a key with PBKDF2 using the BCFIPS provider.
	 * @param iterations Iterations to use.
	 * @param algorithm Algorithm to use.
	 * @param passphrase Passphrase to use.
	 * @param salt Salt to use.
	 * @param length Output length in bytes.
	 * @return Derived key.
	 */
	private static byte[] deriveKeyFips(
		int iterations,
		String algorithm,
		char[] passphrase,
		byte[] salt,
		int length
	) throws ProviderException
	{
		// This length check counts characters, although the message speaks of bytes.
		if(passphrase.length < 14 ) {
			throw new CryptoException(
				"Password too short. FIPS mode requires that passwords must be" +
				" at least 14 bytes (112 bits), but the password is only " +
				passphrase.length + " " +
				"bytes."
			);
	    }
		
		try {
			// The length is given in bytes and converted to bits for the key spec, e.g. 32 becomes
			// 256.
			return SecretKeyFactory.getInstance(
					"PBKDF2with" + algorithm,
					"BCFIPS"
				)
				.generateSecret(
					new PBEKeySpec(
						passphrase,
						salt,
						iterations,
						length * 8
					)
				)
				.getEncoded()
			;
		} catch(Exception e) {
			throw new CryptoException(e.getMessage());
		}
	}
	
	/**
	 * Derive a key with the default key derivation implementation.
	 * @param iterations Iterations to use.
	 * @param algorithm Algorithm to use.
	 * @param passphrase Passphrase to use.
	 * @param salt Salt to use.
	 * @param length Output length in bytes.
	 * @return Derived key.
	 */
	private static byte[] deriveKeyDefault(
		int iterations,
		String algorithm,
		byte[] passphrase,
		byte[] salt,
		int length
	) throws ProviderException
	{
		Pbkdf
			model = new Pbkdf()
		;
		
		// Set algorithm
		model.setAlgorithm(algorithm);
		
		// Set length
		model.setKeyLength(length * 8);
		
		// Set password
		model.setPassword(passphrase);
		
		// Set iteration count
		model.setIterations(iterations);
		
		// Set salt
		model.setSalt(salt);
		
		return model.deriveKey();
	}
	
	/**
	 * Generate DiffieHellman shared data from the given parameters.
	 * @param localPrivateKey The local private key.
	 * @param remotePublicKey Remotes public key to use.
	 * @return Shared data.
	 */
	public static byte[] computeSharedSecret(CurveKeyPair localPrivateKey, CurveKeyPair remotePublicKey)
		throws ProviderException
	{
		if(localPrivateKey == null) {
			throw new CryptoException(
				"Private key is missing. Should not happen."
			);
		}
		else if(localPrivateKey.curveCode != remotePublicKey.curveCode) {
			throw new CryptoException(
				"Not on the same curve. Should not happen."
			);
		}
		
		if(SecurityProvider.isFipsProvider()) {
			return BcfipsCrypto
				.ecdhSecret(
					localPrivateKey,
					remotePublicKey,
					false
				)
			;
		}
		
		return EcKeyEngine
			.computePublic(
				localPrivateKey.isRawKey()
					? localPrivateKey.privateKey
					: localPrivateKey.scalar,
				remotePublicKey,
				false
			)
		;
	}
	
	/**
	 * Generate a keypair for DiffieHellman key agreement.
	 * @param keySizeInBits Key size in bits.
	 * @return Generated keyspec.
	 */
	public static Object generateEcdhKeyPair(int keySizeInBits)
		throws ProviderException
	{
		// In FIPS mode the created engine must be a BcfipsCrypto, otherwise it must be
		// an EcKeyEngine, or the casts below fail.
		SlotBase
			generator = CryptoFactory.createAsymmetric("ecdh");
		;
		
		if(SecurityProvider.isFipsProvider()) {
			BcfipsCrypto
				model = (BcfipsCrypto)generator;
			;
			
			model.setType(keySizeInBits);
			
			return model.exportKey(true);
		}
			
		EcKeyEngine
			model = (EcKeyEngine)generator;
		;
		
		model.setCng(false);
		model.setKeySize(keySizeInBits);
			
		return model.copyKey(true);
	}
	
	/**
	 * Convert a BigInteger to bytes without a leading zero byte.
	 * @param k Value to convert.
	 * @return Value bytes.
	 */
	public static byte[] toUnsignedBytes(BigInteger k)
	{
		return CryptoFactory.stripLeadingZero(
			k.toByteArray()
		);
	}
	
	/**
	 * Remove the leading zero byte, if any, to get an unsigned magnitude
	 * byte array.
	 * @param key Data to convert.
	 * @return Converted data.
	 */
	public static byte[] stripLeadingZero(byte[] key)
	{
		if(key[0] == 0) {
			byte[] tmp = new byte[key.length - 1];
			System.arraycopy(key, 1, tmp, 0, tmp.length);
			key = tmp;
		}
		
		return key;
	}
	
	/**
	 * Convert data to a two's complement signed byte array by prepending a
	 * zero byte if the first byte is negative.
	 * @param data Data to convert.
	 * @return Converted data.
	 */
	public static byte[] toSignedBytes(byte[] data)
	{
		// A leading zero is added only when the top bit is set, e.g. FF becomes 00 FF. An empty
		// array causes an index error.
		if(data[0] < 0) {
			byte[] tmp = new byte[data.length + 1];
			System.arraycopy(data, 0, tmp, 1, data.length);
			tmp[0] = 0x0;
			data = tmp;
		}
		
		return data;
	}
	
	/**
	 * Normalize the DSA key value sizes.
	 * @param key Key to normalize.
	 */
	public static void normalizeKey(DsaKey key)
	{
		// Get p size in bits rounded to a multiple of 64
		int
			psize = (key.prime.length * 8 + 8) / 64 * 64
		;
		
		// These should always be in the same format.
		key.publicValue = CryptoFactory.fitToSize(psize / 8, key.publicValue);
		// y, g and p are all fitted to the same byte length as p.
		key.generator = CryptoFactory.fitToSize(psize / 8, key.generator);
		key.prime = CryptoFactory.fitToSize(psize / 8, key.prime);
		
		// q-size in bits depends on the p size
		psize = psize < 2048
			? 160
			: (
				psize < 3072
					? (
						key.subprime.length <= 33 && key.subprime.length >= 31
							? 256
							: 224
					)
					: 256
			)
		;
		
		// Set q-size
		key.subprime = CryptoFactory.fitToSize(psize / 8, key.subprime);
		
		// Match with q size
		key.privateValue = CryptoFactory.fitToSize(psize / 8, key.privateValue);
	}
	
	/**
	 * Normalize the RSA key value sizes.
	 * @param key Key to normalize.
	 */
	public static void normalizeKey(RsaKeyData key)
	{
		if(key.modulus == null) {
			return;
		}
		
		// Round the modulus size in bytes to a multiple of 8
		int
			psize = key.modulus.length - key.modulus.length % 8 + (key.modulus.length % 8 < 4 ? 0 : 8)
		;
		
		// Multiply by eight to get bits from bytes
		psize *= 8;
		
		// These should always be in the same format.
		key.modulus = CryptoFactory.fitToSize(psize / 8, key.modulus);
		key.privateExponent = CryptoFactory.fitToSize(psize / 8, key.privateExponent);
		// The primes, CRT exponents and coefficient are fitted to half the modulus length, e.g.
		// 128 bytes for a 256-byte modulus.
		key.prime1 = CryptoFactory.fitToSize(psize / 16, key.prime1);
		key.prime2 = CryptoFactory.fitToSize(psize / 16, key.prime2);
		key.exponent1 = CryptoFactory.fitToSize(psize / 16, key.exponent1);
		key.exponent2 = CryptoFactory.fitToSize(psize / 16, key.exponent2);
		key.coefficient = CryptoFactory.fitToSize(psize / 16, key.coefficient);
	}
	
	/**
	 * Ensure given byte array is of given size by adding zero bytes if the data
	 * is too short or dropping leading bytes if the given data is
	 * too long.
	 * @param size Size required.
	 * @param data Data to check.
	 * @return Padded/shrinked data.
	 */
	public static byte[] fitToSize(int size, byte[] data)
	{
		if(data == null) {
			return null;
		}
		
		int
			diff = size-data.length
		;
		
		if(diff != 0) {
			byte[]
				newData = new byte[data.length+diff]
			;
			
			// Padding adds zero bytes at the front, so big-endian numbers keep their value, e.g.
			// 01 02 fitted to size 4 becomes 00 00 01 02.
			if(diff > 0) {
				System.arraycopy(data, 0, newData, diff, data.length);
			}
			else {
				// Trimming drops leading bytes and keeps the least significant ones, e.g. 00 AA BB
				// fitted to size 2 becomes AA BB.
				System.arraycopy(data, -diff, newData, 0, newData.length);
			}
			
			data = newData;
		}
		
		return data;
	}
	
	/**
	 * Get the minimum accepted key size by the given range value.
	 * @param range Range objects contains also accepted steps of length and
	 * bottom level.
	 * @return Minimum acceptable key size in bits.
	 */
	public static int getRangeMinimum(KeySizeRange range)
	{
		return range.getMinimum();
	}
	
	/**
	 * Get the maximum accepted key size by the given range value.
	 * @param range Range objects contains also accepted steps of length and
	 * bottom level.
	 * @return Maximum acceptable key size in bits.
	 */
	public static int getRangeMaximum(KeySizeRange range)
	{
		return range.getMaximum();
	}
	
	/**
	 * Get the allowed key size step length.
	 * @param range Range object to inspect.
	 */
	public static int getRangeStep(KeySizeRange range)
	{
		return range.getStep();
	}
	
	/**
	 * Check does the key size match with given list. "List" here means
	 * that the key size should match up with given definitions.
	 * @param ranges Ranges list which the length should match with.
	 * @param keySizeInBits Key size in bits.
	 * @return True if matches, false otherwise.
	 */
	public static boolean isKeySizeValid(
		KeySizeRange[] ranges,
		int keySizeInBits
	)
	{
		for(int i=0; i<ranges.length; ++i) {
			KeySizeRange
				range = ranges[i]
			;
			
			// Min
			if(keySizeInBits < CryptoFactory.getRangeMinimum(range)) {
				// NO-OP
			}
			// Max
			else if(keySizeInBits > CryptoFactory.getRangeMaximum(range)) {
				// NO-OP
			}
			// Should be step?
			else if((keySizeInBits-CryptoFactory.getRangeMinimum(range)) % CryptoFactory.getRangeStep(range) != 0) {
				// NO-OP
			}
			// Match
			else {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Throw an exception describing the key sizes accepted by the given list.
	 * @param ranges Ranges list which the length should match with.
	 * @throws CryptoException Always.
	 */
	public static void throwInvalidKeySize(KeySizeRange[] ranges)
		throws ProviderException
	{
		int
			minLength = 0,
			maxLength = 0,
			step = 0
		;
		
		for(int i=0; i<ranges.length; ++i) {
			KeySizeRange
				range = ranges[i]
			;
			
			// Zero means "not set yet", so a real minimum or maximum of zero is overwritten by the
			// next range.
			if(
				minLength == 0 ||
				CryptoFactory.getRangeMinimum(range) < minLength
			) {
				minLength = CryptoFactory.getRangeMinimum(range);
			}
			if(
				maxLength == 0 ||
				CryptoFactory.getRangeMaximum(range) > maxLength
			) {
				maxLength = CryptoFactory.getRangeMaximum(range);
			}
			// Only the first range's step is reported. With an empty list the message shows 0 for
			// every value.
			if(step == 0) {
				step = CryptoFactory.getRangeStep(range);
			}
		}
		
		// This method never returns normally; it always throws.
		throw new CryptoException(
			"Invalid key size: must be a multiple of " + step + " bits between " + minLength + " and " + maxLength + "."
		);
	}
	
	/**
	 * Return a BigInteger in the range minimum to maximum relatively
	 * prime (ie gcd(result, modulus) == 1) to an existing BigInteger.
	 * @param minimum Minimum value.
	 * @param maximum Maximum value.
	 * @param hint Hint value.
	 * @param modulus Modulus to use.
	 * @return Found value or null.
	 */
	private static BigInteger findRelativePrime(
		BigInteger minimum,
		BigInteger maximum,
		BigInteger hint,
		BigInteger modulus
	) throws ProviderException
	{
		// The recursion ends because an odd modulus is doubled, which makes it even, and an even
		// modulus never recurses again.
		BigInteger
			gcd = hint.gcd(modulus)
		;
		
		BigInteger
			two = new BigInteger("2");
		
		// A gcd other than one is returned as the result when it falls within the range, otherwise
		// null.
		if (!gcd.equals(BigInteger.ONE)) {
			// hint and the modulus have factors in common
			return gcd.compareTo(minimum) >= 0 && gcd.compareTo(maximum) <= 0
				? gcd
				: null
			;
		} else if(modulus.testBit(0)) {
			// Odd modulus
			return CryptoFactory
				.findRelativePrime(
					minimum,
					maximum,
					(
						((BigInteger.ONE.subtract(hint)).multiply(modulus)).mod(two)
					).add(hint),
					modulus.multiply(two)
				)
			;
		} else {
			// Even modulus
			BigInteger
				q = (
					(
						hint.subtract(minimum)
					).mod(modulus)
				).add(minimum)
			;
			
			// compareTo is tested against exactly 1, the value BigInteger.compareTo returns for
			// "greater".
			if(q.compareTo(maximum) == 1) {
				return null;
			}
			
			CandidateSequence
				gen = new CandidateSequence(
					q,
					maximum,
					modulus
				)
			;
			
			for(
				BigInteger
					r = gen.next();
				r != null;
				r = gen.next()
			) {
				// The first candidate from the sequence that passes a primality test with
				// certainty 20 is returned.
				if(r.isProbablePrime(20)) {
					return r;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Return a BigInteger in the range minimum to maximum relatively
	 * prime (ie gcd(result, modulus) == 1) to an existing BigInteger,
	 * starting the search from random points of the range.
	 * @param minimum Minimum value.
	 * @param maximum Maximum value.
	 * @param hint Hint value.
	 * @param modulus Modulus to use.
	 * @param rand Random generator used to pick the search start.
	 * @return Found value or null.
	 */
	public static BigInteger findRandomRelativePrime(
		BigInteger minimum,
		BigInteger maximum,
		BigInteger hint,
		BigInteger modulus,
		Random rand
	) throws ProviderException
	{
		int
			count = 0
		;
		
		BigInteger
			resultValue
		;
		
		do {
			// On the 16th attempt search the whole range from the minimum
			if(++count == 16) {
				BigInteger
					result = CryptoFactory.findRelativePrime(
						minimum,
						maximum,
						hint,
						modulus
					)
				;
				
				if(result == null) {
					return null;
				}
				
				// Accept the result if no value is found when searching
				// from it up to the maximum
				if(CryptoFactory.findRelativePrime(
					result,
					maximum,
					hint,
					modulus
				) == null) {
					return result;
				}
			}
		    
		    BigInteger
		    	tryValue
		    ;
		    
		    BigInteger
		    	diff = maximum.subtract(minimum)
		    ;
		    
		    // Rejection sampling keeps tryValue uniform in [0, diff]: the draw has the same bit
		    // length as diff and is redrawn while it is above diff, so start never exceeds
		    // maximum.
		    do {
		        tryValue = new BigInteger(diff.bitLength(), rand);
		    } while(tryValue.compareTo(diff) > 0);
		    
		    BigInteger
		    	start = tryValue.add(minimum)
		    ;
		    
		    // Each window covers modulus times the bit length of maximum past the start and is
		    // clipped to maximum, e.g. modulus 4 and a 1024-bit maximum give a window of 4096.
		    BigInteger
		    	end = start.add(
					modulus.multiply(
						BigInteger.valueOf(
							maximum.bitLength()
						)
					)
				)
			;
		    
		    if(end.compareTo(maximum) > 0) {
		        end = maximum;
		    }
		    
		    resultValue = CryptoFactory.findRelativePrime(
		    	start,
		    	end,
		    	hint,
		    	modulus
		    );
		    
		} while(resultValue == null);
		
		return resultValue;
	}
	
	/**
	 * Try to read the two integer values of a DER sequence (such as the r and
	 * s values of a signature) from the given data buffer.
	 * @param data Data buffer to read from.
	 * @param p The values are set to this pair holder.
	 * @return True if parsing DER parameters was successful, false otherwise.
	 */
	public static boolean parseDerIntegerPair(
		byte[] data,
		ByteArrayPair p
	) {
		// Parses only a DER SEQUENCE holding two INTEGERs; the overall length may use the long
		// form of up to four bytes, but each INTEGER length is read as a single short-form byte,
		// so integers of 128 bytes or more are read with the wrong length.
		int
			readerLength = 0,
			contentLength = data == null
				? 0
				: data.length
		;
		
		// The smallest accepted input is six bytes: tag and length of the sequence, then tag and
		// length of each of the two integers, both of which may be empty.
		if(contentLength < 6) {
			return false;
		}
		
		int
			b,l
		;
		
		// Check sequence
		if(data[readerLength++] != 0x30) {
			return false;
		}
		
		// Read size
		l = data[readerLength++] & 0xff;
		
		// In the long form the low seven bits give the number of length bytes that follow, e.g.
		// 0x81 0x90 means one length byte and a content length of 144.
		if((l & 0x80) > 0) {
			final int
				byteCount = l & ~0x80
			;
			
			// Max 32-bit integer
			if(byteCount > 4) {
				return false;
			}
			
			for(l = 0, b = 0; b < byteCount; ++b) {
				if(readerLength >= contentLength) {
					return false;
				}
				
				l = (l << 8) | (data[readerLength++] & 0xff);
			}
		}
	
		// The sequence length is only checked against the buffer size; the integers inside are
		// bounded by the buffer, not by this length.
		if(readerLength+l > contentLength) {
			return false;
		}
		
		// Read first value
		if(data[readerLength++] != 0x02) {
			return false;
		}
		
		l = data[readerLength++] & 0xff;
		if(readerLength+l > contentLength) {
			return false;
		}
		
		// The first value is written into the pair before the second is checked, so on a false
		// return p.keyBytes may already be set.
		p.keyBytes = new byte[l];
		
		System.arraycopy(data, readerLength, p.keyBytes, 0, l);
		readerLength += l;
		
		// Read the second value
		if(readerLength >= contentLength) {
			return false;
		} else if(data[readerLength++] != 0x02) {
			return false;
		}
		
		l = data[readerLength++] & 0xff;
		
		if(readerLength+l > contentLength) {
			return false;
		}
		
		// Any bytes after the second integer are ignored.
		p.valueBytes = new byte[l];
		System.arraycopy(data, readerLength, p.valueBytes, 0, l);
		
		return true;
	}
	
	/**
	 * Make sure the signature value is a positive two's complement byte
	 * array and that it does not contain an extra leading zero.
	 * @param v Value to check.
	 * @return Checked value.
	 */
	public static byte[] normalizeInteger(byte[] v)
	{
		// Only one of the two adjustments is made per call, so a value with several redundant
		// leading zero bytes keeps all but one of them.
		int
			len = v.length
		;
		
		// If most significant bit is set at the first byte then the value
		// is negative and we need to prepend zero bit to make it positive
		if(len > 1 && (v[0] & 0xff) >= 0x80) {
			// A single byte of 0x80 or more is left as it is, because of the len > 1 guard, and
			// would still encode as a negative INTEGER.
			byte[] tmp = new byte[len+1];
			System.arraycopy(v, 0, tmp, 1, len);
			v = tmp;
		}
		// If signature value begins with a zero byte and the value
		// stays positive without it, then remove the leading zero byte
		else if(len > 2 && v[0] == 0x00 && (v[1] & 0xff) < 0x80) {
			// A two-byte value such as 0x00 0x05 keeps its leading zero, because of the len > 2
			// guard.
			byte[] tmp = new byte[len-1];
			System.arraycopy(v, 1, tmp, 0, tmp.length);
			v = tmp;
		}
		
		return v;
	}
	
	/**
	 * Encode signature r and s values into a single DER encoded signature.
	 * @param r The r value.
	 * @param s The s value.
	 * @return DER encoded signature.
	 */
	public static byte[] encodeDerSignature(byte[] r, byte[] s)
	{
		// The output layout is 0x30, the sequence length, then 0x02, length, r, then 0x02, length,
		// s. Each integer length is a single byte, so r and s must each stay below 128 bytes after
		// normalization.
		int
			outputLength = 0,
			inputLength,
			offset = 0
		;
		
		// Normalization happens before any length is computed, because it can add or remove a byte
		// from r or s.
		r = CryptoFactory
			.normalizeInteger(r)
		;
		
		s = CryptoFactory
			.normalizeInteger(s)
		;
		
		
		/**
		 * Index	Description
		 * 0x0		Identifies ASN.1 DER sequence (bad name)
		 * 0x1		Total size of data
		 * 0x2		ASN.1 DER Integer
		 * 0x3		Size of integer data
		 * 0x4...	Integer data (prepended by extra zero bit if needed)
		 */
		inputLength = r.length + s.length + 4;
		
		// Lengths with the high bit set need the long length form
		if((inputLength & 0x80) > 0) {
			// The long form takes one more byte (0x81 followed by the length), so 0x81 only covers
			// sequence lengths up to 255.
			outputLength = inputLength + 3;
			offset = 2;
		} else {
			outputLength = inputLength + 2;
			offset = 1;
		}
		
		byte[]
			output = new byte[outputLength]
		;
		
		// DER Sequence
		output[0] = (byte)0x30;
		
		// Long form marker: one length byte follows
		if(offset == 2) {
			output[1] = (byte)0x81;
		}
		
		// DER Sequence length.
		output[offset++] = (byte)(inputLength & 0xff);
		
		// DER Integer
		output[offset++] = (byte)0x02;
		output[offset++] = (byte)(r.length & 0xff);
		
		// Copy the r integer data
		System.arraycopy(r, 0, output, offset, r.length);
		
		// Prepare to go for second ASN.1 DER integer
		offset += r.length;
		
		// DER Integer
		output[offset++] = (byte)0x02;
		output[offset++] = (byte)(s.length & 0xff);
		
		// Copy the s integer data
		System.arraycopy(s, 0, output, offset, s.length);
		
		return output;
	}
}
