package WelveVex;

/**
 * PBKDF2 (RFC 8018) as a settable model: the HMAC named by the algorithm (such as "HmacSHA256"),
 * password, salt, iteration count and key length in bits, then deriveKey.
 */
public class Pbkdf {
	private String algorithm = "HmacSHA1";
	private int keyLength = 160;
	private byte[] password = new byte[0];
	private byte[] salt = new byte[0];
	private int iterations = 1;

	public Pbkdf() {
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * Derived key length in bits.
	 */
	public void setKeyLength(int bits) {
		this.keyLength = bits;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	public byte[] deriveKey() throws CryptoException {
		try {
			return CryptoUtil2.deriveKeyPbkdf2Bytes(iterations, algorithm, password, salt, keyLength / 8);
		} catch (ProviderException ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
}
