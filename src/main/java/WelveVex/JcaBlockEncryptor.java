package WelveVex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypting block mode whose single-block step is the platform's block cipher of the given name
 * (javax.crypto.Cipher in ECB without padding, one block at a time, from the named JCA provider
 * when one is given); the chaining, feedback and
 * padding are the modes of BlockCipherMode.
 */
class JcaBlockEncryptor extends BlockCipherMode {
	private Cipher cipher;

	JcaBlockEncryptor(String algorithm, String provider, byte[] key, byte[] initVector, int blockBytes, int cipherMode,
		int paddingMode, int feedbackSize) throws ProviderException {
		super(initVector, blockBytes, blockBytes, cipherMode, paddingMode, feedbackSize);
		cipher = JcaBlockEncryptor.createCipher(algorithm, provider, key, Cipher.ENCRYPT_MODE);
		keyInitialized = true;
		ivInitialized = true;
	}

	/**
	 * The platform cipher of that name, in ECB without padding, set up for the direction; from the
	 * named JCA provider, or the first that has it when provider is null.
	 */
	static Cipher createCipher(String algorithm, String provider, byte[] key, int direction) throws ProviderException {
		try {
			String transformation = algorithm + "/ECB/NoPadding";
			Cipher c = provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
			c.init(direction, new SecretKeySpec(key, algorithm));
			return c;
		} catch (Exception ex) {
			throw new ProviderException("Cannot create the " + algorithm + " cipher: " + ex.getMessage());
		}
	}

	@Override
	protected void encryptBlock() throws Exception {
		// Transforms feedbackBuffer in place, always in the encrypt direction.
		cipher.update(feedbackBuffer, 0, blockSize, feedbackBuffer, 0);
	}
}
