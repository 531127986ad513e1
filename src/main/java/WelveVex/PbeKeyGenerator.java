package WelveVex;

/**
 * Provides an interface for generating shared keys in conformance with
 * PKCS#5.
 */
public class PbeKeyGenerator extends Constants {
	/**
	 * The password used for generating the key.
	 */
	private TextBuffer passwordBuf = new TextBuffer();
	/**
	 * The salt to apply to the key.
	 */
	private TextBuffer saltBuf = new TextBuffer();
	/**
	 * The generated key
	 */
	private TextBuffer keyBuf = new TextBuffer();
	/**
	 * The hashing algorithm to apply.
	 */
	private int hashAlgorithm;
	/**
	 * The number of iterations to apply.
	 */
	private int iterationCount;
	/**
	 * The key length, in bits, of the key to create.
	 */
	private int keyLength;
	/**
	 * The key derivation function to apply.
	 */
	private int kdfType;
	/**
	 * Whether getKey() re-encodes the generated key before returning it.
	 */
	private boolean cacheKey;
	/**
	 * The server object, when it is an ExtensionMarker.
	 */
	protected ExtensionMarker provider = null;
	/**
	 * Whether an empty password is allowed.
	 */
	private boolean allowEmptyPassword;

	/**
	 * Set by the owning wrapper while it applies the defaults.
	 */
	public boolean initializing = false;

	/**
	 * Creates a key generator.
	 */
	public PbeKeyGenerator(Object server, Object options) {
		// Defaults are HMACSHA1 (id 0), 10000 iterations, a 1024-bit key, PBKDF2 (kdf 1), and no
		// empty password.
		super(options);
		if (server instanceof ExtensionMarker)
			this.provider = (ExtensionMarker)server;
		hashAlgorithm = 0; // HMACSHA1
		iterationCount = 10000;
		keyLength = 1024;
		kdfType = 1; // PBKDF2
		allowEmptyPassword = false;
		clearBuffers();
	}

	/**
	 * Sets the hashing algorithm to apply during key generation.
	 * This value may impact the length of key that can be created by the generator.
	 * @param algorithm The hashing algorithm to apply to the key.
	 */
	public void setHashAlgorithm(int algorithm) {
		hashAlgorithm = algorithm;
	}

	/**
	 * Gets the currently set hashing algorithm. By default this will be 'SHA-1'.
	 * @return The currently set hashing algorithm.
	 */
	public int getHashAlgorithm() {
		return hashAlgorithm;
	}

	/**
	 * Sets the key derivation function to use in the generation of the key.
	 * Different formulas are available for key creation. These formulas may
	 * have dependencies on other parameters such as hashing algorithm.
	 * @param kdfType The key creation function to apply.
	 */
	public void setKdfType(int kdfType) {
		this.kdfType = kdfType;
	}

	/**
	 * Gets the currently set key derivation function.
	 * By default this will be 'PBKDF2'.
	 * @return The currently set key creation function.
	 */
	public int getKdfType() {
		return kdfType;
	}

	/**
	 * Sets the number of iterations to apply to the key.
	 * @param count The number of iterations to apply.
	 */
	public void setIterationCount(int count) {
		iterationCount = count;
	}

	/**
	 * Gets the current number of iterations applied to the key.
	 * By default this should be 10000.
	 * @return The current number of iterations.
	 */
	public int getIterationCount() {
		return iterationCount;
	}

	/**
	 * Sets the length of the generated key.
	 * The hashing algorithm and KDF type may specify a maximum allowable length for the key.
	 * @param length The length of the key in bits.
	 */
	public void setKeyLength(int length) {
		keyLength = length;
	}

	/**
	 * Gets the length of the generated key.
	 * By default the key length should be 1024 bits.
	 * @return The currently set key length in bits.
	 */
	public int getKeyLength() {
		return keyLength;
	}

	/**
	 * The character set text passwords and salts are converted with.
	 */
	public String getCharset() {
		return encoder.getEncoding();
	}

	/**
	 * Gets the binary password that was set.
	 * @return The binary password that was set.
	 */
	public byte[] getPassword() {
		return passwordBuf.getBytes();
	}

	/**
	 * Sets the password to use for key generation.
	 * @param password The password to use.
	 */
	public void setPassword(byte[] password) {
		passwordBuf.setBytes(password);
	}

	/**
	 * Sets an optional salt value to apply to the key.
	 * @param salt The salt value to apply.
	 */
	public void setSalt(byte[] salt) {
		saltBuf.setBytes(salt);
	}

	/**
	 * Gets the currently set salt value.
	 * By default this will be an empty buffer.
	 * @return The salt that was configured.
	 */
	public byte[] getSalt() {
		return saltBuf.getBytes();
	}

	/**
	 * Gets the key that was created.
	 * @return The key that was created.
	 */
	public byte[] getKey() {
		// Each call with cacheKey set replaces the stored key with a digest of itself, so repeated
		// calls return different values.
		if (cacheKey) {
			TextBuffer wrap = new TextBuffer();
			wrap.append(keyBuf.getBytes(), keyBuf.length());
			keyBuf.clear();
			BinaryUtils.appendBytesDigest(wrap.getBytes(), wrap.length(), keyBuf);
		}

		return keyBuf.getBytes();
	}

	/**
	 * Gets whether getKey() re-encodes the generated key.
	 * @return Whether getKey() re-encodes the generated key.
	 */
	public boolean isCacheKey() {
		return cacheKey;
	}

	/**
	 * Sets whether getKey() re-encodes the generated key.
	 * @param value Whether getKey() re-encodes the generated key.
	 */
	public void setCacheKey(boolean value) {
		cacheKey = value;
	}

	/**
	 * Gets whether an empty password is allowed.
	 * @return Whether an empty password is allowed.
	 */
	public boolean isAllowEmptyPassword() {
		return allowEmptyPassword;
	}

	/**
	 * Sets whether an empty password is allowed.
	 * @param value Whether an empty password is allowed.
	 */
	public void setAllowEmptyPassword(boolean value) {
		allowEmptyPassword = value;
	}

	/**
	 * Resets the generator.
	 */
	public void reset() {
		clearBuffers();
	}

	/**
	 * Generates the key using the configured parameters.
	 */
	public void deriveKey() {
		// Checks that everything is valid before we move forward.
		validateParameters();

		// In FIPS mode only PBKDF2 is supported.
		try {
			if (kdfType == 1) {
				if (Constants.fipsMode) {
					keyBuf.setBytes(CryptoUtil2.deriveKeyPbkdf2Bytes(iterationCount,
						getAlgorithmName(hashAlgorithm), passwordBuf.getBytes(),
						saltBuf.getBytes(), keyLength/8));
				} else {
					keyBuf.setBytes(CryptoUtil2.deriveKeyPbkdf2Bytes(iterationCount,
						getAlgorithmName(hashAlgorithm),
						passwordBuf.getBytes(), saltBuf.getBytes(), keyLength/8));
				}
			} else {
				if (Constants.fipsMode) {
					throw new SqlException("FIPS does not support this algorithm.");
				} else {
					keyBuf.setBytes(PasswordKeyDeriver.deriveBytes(iterationCount,
						getAlgorithmName(hashAlgorithm), passwordBuf.getBytes(),
						saltBuf.getBytes(), keyLength/8, false));
				}
			}
		} catch (ProviderException e) {
			throw new SqlException(117, e.getMessage());
		}
	}

	/**
	 * Handles the AllowEmptyPassword option.
	 */
	@Override
	protected String getOption(AttributeParser token) throws SqlException {
		if (token.matchesName("AllowEmptyPassword")) {
			if (token.isValueless())
				return "" + isAllowEmptyPassword();
			setAllowEmptyPassword(token.getBooleanValue());
			return "";
		}
		return super.getOption(token);
	}

	/**
	 * Clears the password, salt and key buffers and resets the cacheKey flag.
	 */
	protected void clearBuffers() throws SqlException {
		passwordBuf.clear();
		saltBuf.clear();
		keyBuf.clear();
		cacheKey = false;
	}

	/**
	 * Ensures that the current set of parameters are valid for this generator.
	 */
	private void validateParameters() {
		// Key lengths must be positive multiples of 8. For example, 1024 passes and 1020 fails.
		if (!allowEmptyPassword && passwordBuf.length() <= 0)
			throw new SqlException(116, "No password specified.");
		if (keyLength % 8 != 0 || keyLength < 1)
			throw new SqlException(108, "Invalid key length, the value must be divisible by 8.");

		// Verifies the selected hashing algorithm is compatible with the selected KDF.
		if (kdfType == 0) {
			if (hashAlgorithm != 7
					&& hashAlgorithm != 8
					&& hashAlgorithm != 9) {
				throw new SqlException(118, "Invalid hash algorithm for PBKDF1.");
			}
			if ((hashAlgorithm == 8
					|| hashAlgorithm == 9) && keyLength > 128) {
				throw new SqlException(108, "Invalid key length, the maximum value is 128.");
			}
			if (hashAlgorithm == 7 && keyLength > 160) {
				throw new SqlException(108, "Invalid key length, the maximum value is 160.");
			}
		} else if (kdfType == 1) {
			if (hashAlgorithm == 7
					|| hashAlgorithm == 8
					|| hashAlgorithm == 9) {
				throw new SqlException(118, "Invalid hash algorithm for PBKDF2.");
			}
		}
	}

	/**
	 * Gets a hashing algorithm name based on its ID.
	 */
	private String getAlgorithmName(int id) {
		switch (id) {
			case 0:
				return "HMACSHA1";
			case 1:
				return "HMACSHA224";
			case 2:
				return "HMACSHA256";
			case 3:
				return "HMACSHA384";
			case 4:
				return "HMACSHA512";
			case 5:
				return "HMACMD5";
			case 6:
				return "HMACRIPEMD160";
			case 7:
				return "SHA1";
			case 8:
				return "MD5";
			case 9:
				return "MD2";
			// An unknown id maps to an empty name, which validateParameters does not reject for
			// PBKDF2.
			default:
				return "";
		}
	}

}
