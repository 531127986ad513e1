package WelveVex;

/**
 * Block cipher wrapper for IDEA.
 * <p>
 * This class wraps basic IdeaCipher class into a block cipher with 8-byte blocks.
 */

class IdeaBlockCipher extends CipherModeBase {
	private short[] roundKeys = new short[52];

	/**
	 * Modes 3 and 4 take the forward key schedule; every other mode takes the inverted schedule,
	 * so the same block routine serves both directions.
	 */
	IdeaBlockCipher(byte[] key, byte[] iv, int mode, int options, int config3) {
		super(iv, 8, 8, mode, options, config3);
		if(this.mode == 4 || this.mode == 3) {
			IdeaCipher.expandKey(key, this.roundKeys);
		} else {
			IdeaCipher.invertKey(key, this.roundKeys);
		}
		// The key and IV are both fixed at construction, so the base class sees them as ready.
		this.keyInitialized = true;
		this.ivInitialized = true;
	}

	@Override
	protected void encryptBlock() throws Exception {
		// Transforms the current 8-byte block in place with whichever schedule the constructor
		// chose.
		IdeaCipher.cipherBlock(this.feedbackBuffer, this.roundKeys);
	}
}
