package WelveVex;

/**
 * Block cipher with 16-byte blocks working on an expanded key schedule.
 */
class AesBlockMode extends CipherModeBase {

	private int[] keySchedule = new int[64];

	private int rounds = 10;

	AesBlockMode(byte[] key, byte[] iv, int mode, int keysize, int algorithm) {
		super(iv, 16, 16, mode, keysize, algorithm);
		// modes 3, 4 and 6 take the encryption schedule
		if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
			// expandKey returns the round count, which overrides the default of 10.
			rounds = AesCore.expandKey(key, 0, key.length, keySchedule, new int[64]);
		} else {
			rounds = AesCore.expandKey(key, 0, key.length, new int[64], keySchedule );
		}
		keyInitialized = true;
		ivInitialized = true;
	}

	/**
	 * Processes the current block in the buffer.
	 */
	@Override
	protected void encryptBlock() throws Exception {
		// The feedback modes 3, 4 and 6 run the cipher forward; the others decrypt.
		if (mode == 4 || mode == 3 || mode == 6) {
			AesCore.encryptBlock(feedbackBuffer, keySchedule, rounds);
		}else{
			AesCore.decryptBlock(feedbackBuffer, keySchedule, rounds);
		}
	}

}
