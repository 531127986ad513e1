package WelveVex;

/**
 * The decrypting counterpart of PreparedCipher: ChaCha20 (ChaCha20Keystream) over the whole input at
 * once; as a stream cipher, it transforms in the same way in both directions.
 */
class ChaCha20BlockMode extends CipherModeBase {
	private ChaCha20Keystream keyState = new ChaCha20Keystream();

	/**
	 * Passes block sizes of 64 to the base class; all keying is done by keyState.
	 */
	ChaCha20BlockMode(byte[] key, byte[] iv, int i, int size, long tweak) {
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
