package WelveVex;

/**
 * The Class DesCipherStream.
 */
class DesCipherStream extends BlockCipherMode {
	
	/** The subkeys. */
	private int[] subkeys = new int[32];

	/**
	 * Instantiates a new des cipher stream.
	 *
	 * @param key the key
	 * @param initialvector the initialvector
	 * @param members the members
	 * @param ty the ty
	 * @param mo the mo
	 */
	DesCipherStream(byte[] key, byte[] initialvector, int members, int ty, int mo) {
		// The block size is 8 bytes and the key is expanded once into 32 subkeys.
		super(initialvector, 8, 8, members, ty, mo);
		DesKeySchedule.expandKey(key, 0, subkeys);
		// The key and the vector are set here, whatever mode value is passed.
		keyInitialized = true;
		ivInitialized = true;
	}

	@Override
	protected void encryptBlock() throws Exception {
		DesCore.encrypt(feedbackBuffer, subkeys);
	}
}
