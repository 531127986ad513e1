package WelveVex;

import javax.crypto.Cipher;

/**
 * Decrypting block mode whose single-block step is the platform's block cipher of the given name.
 * The feedback and counter modes (3 OFB, 4 CFB, 6 8-bit OFB, 8 8-bit CFB, 9 CTR) run the cipher
 * forward; the other modes run the inverse.
 */
class JcaBlockDecryptor extends CipherModeBase {
	private Cipher cipher;

	JcaBlockDecryptor(String algorithm, String provider, byte[] key, byte[] initVector, int blockBytes, int cipherMode,
		int paddingMode, int feedbackSize) throws ProviderException {
		super(initVector, blockBytes, blockBytes, cipherMode, paddingMode, feedbackSize);
		boolean forward = cipherMode == 3 || cipherMode == 4 || cipherMode == 6 || cipherMode == 8 || cipherMode == 9;
		cipher = JcaBlockEncryptor.createCipher(algorithm, provider, key, forward ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
		keyInitialized = true;
		ivInitialized = true;
	}

	@Override
	protected void encryptBlock() throws Exception {
		cipher.update(feedbackBuffer, 0, blockSize, feedbackBuffer, 0);
	}
}
