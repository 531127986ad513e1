package WelveVex;

/**
 * A symmetric cipher whose key and IV are set in its own way, such as the authenticated ciphers,
 * whose IV is their nonce. CryptoFactory.setKey and setIv hand the values to these setters.
 */
public interface ExtendedSymmetricCipher {
	void setKey(byte[] key) throws ProviderException;

	void setIv(byte[] iv) throws ProviderException;
}
