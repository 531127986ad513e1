/*
 * Runs TeaCipher on the base class's feedback buffer with a four-int key derived from salt; the
 * constructor also sets rounds and offset and marks key and IV as set, so no further setup is
 * needed.
 */
package WelveVex;

class TeaBlockMode extends CipherModeBase {
	private int key[] = new int[4];
	private int rounds = 32;
	private int offset = 0;

	TeaBlockMode(byte[] salt, byte[] iv, int keySize, int blockSize, int rounds,
				 int alg, int dir) {
		super(iv, 8, 8, keySize, blockSize, dir);
		TeaCipher.toKey(salt, key);
		this.rounds = rounds;
		offset = alg;
		keyInitialized = true;
		ivInitialized = true;
	}

	@Override
	protected void encryptBlock() throws Exception {
		// Modes 3 and 4 (the feedback modes) run the encrypt primitive; all other modes decrypt.
		if (mode == 4 || mode == 3)
			TeaCipher.encrypt(feedbackBuffer, key, rounds, offset);
		else
			TeaCipher.decrypt(feedbackBuffer, key, rounds, offset);
	}
}
