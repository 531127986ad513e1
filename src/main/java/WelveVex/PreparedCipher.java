/*
 * Block mode driven by a ChaCha20 keystream seeded from key, IV and tweak. Each encryptBlock call
 * fills feedbackBuffer with the next keystream output, and key and IV count as set from
 * construction.
 */
package WelveVex;

class PreparedCipher extends BlockCipherMode {
	
	private ChaCha20Keystream keyState = new ChaCha20Keystream();

	PreparedCipher(byte[] key, byte[] iv, int i, int size, long tweak) {
		super(iv, 64, 64, i, size, 64);
		keyState.init(key, iv, tweak);
		buffered = true;
		keyInitialized = true;
		ivInitialized = true;
	}
	
	@Override
	protected void encryptBlock() throws Exception {
		keyState.expand(feedbackBuffer);
	}
}
