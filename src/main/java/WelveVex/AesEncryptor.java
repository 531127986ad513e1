package WelveVex;

/**
 * The key is expanded once in the constructor; each block is then run through
 * AesCore.encryptBlock with 16-byte blocks.
 */
class AesEncryptor extends BlockCipherMode {
	private int[] workBuffer = new int[64];
	private int rounds = 10;

	AesEncryptor(byte[] key, byte[] iv, int dataEnd, int offset, int inBuf) {
		super(iv, 16, 16, dataEnd, offset, inBuf);
		// The round count comes from expandKey, so it follows the key length.
		rounds = AesCore.expandKey(key, 0, key.length, workBuffer, new int[64]);
		keyInitialized = true;
		ivInitialized = true;
	}

	@Override
	protected void encryptBlock() throws Exception {
		AesCore.encryptBlock(feedbackBuffer, workBuffer, rounds);
	}
}
