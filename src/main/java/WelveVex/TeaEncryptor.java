package WelveVex;

/**
 * The encrypting counterpart of TeaBlockMode: block modes with 8-byte blocks on TeaCipher, with
 * the same round count and variant flag; the block step always runs the forward transform.
 */
class TeaEncryptor extends BlockCipherMode {
	private int[] key = new int[4];
	private int rounds = 32;
	private int offset = 0;

	TeaEncryptor(byte[] salt, byte[] iv, int keySize, int blockSize, int rounds, int alg, int dir) {
		super(iv, 8, 8, keySize, blockSize, dir);
		TeaCipher.toKey(salt, key);
		this.rounds = rounds;
		offset = alg;
		keyInitialized = true;
		ivInitialized = true;
	}

	@Override
	protected void encryptBlock() throws Exception {
		TeaCipher.encrypt(feedbackBuffer, key, rounds, offset);
	}
}
