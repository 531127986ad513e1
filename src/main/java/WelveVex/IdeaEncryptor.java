package WelveVex;

/**
 * The encrypting counterpart of IdeaBlockCipher: the block modes of BlockCipherMode with 8-byte
 * blocks, on the IDEA block routine of IdeaCipher with the forward key schedule.
 */
class IdeaEncryptor extends BlockCipherMode {
	private short[] roundKeys = new short[52];

	IdeaEncryptor(byte[] key, byte[] iv, int mode, int options, int config3) {
		super(iv, 8, 8, mode, options, config3);
		IdeaCipher.expandKey(key, this.roundKeys);
		this.keyInitialized = true;
		this.ivInitialized = true;
	}

	@Override
	protected void encryptBlock() throws Exception {
		IdeaCipher.cipherBlock(this.feedbackBuffer, this.roundKeys);
	}
}
