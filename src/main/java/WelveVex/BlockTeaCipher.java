package WelveVex;

/**
 * XTEA: 64-bit block, 128-bit key, 32 cycles, on the XTEA rounds of TeaCipher. The modes and
 * padding are those of BlockCipherMode and CipherModeBase.
 */
public class BlockTeaCipher extends CipherAlgorithm {
	private static final int CYCLES = 32;

	public BlockTeaCipher() {
		this.keySizeRanges = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
		this.blockSizeRanges = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		this.blockSize = 64;
		this.ivBits = 64;
		this.keySize = 128;
		this.modeParamA = 1;
		this.modeParamB = 1;
	}

	@Override
	public void generateKey() throws ProviderException {
		setKey(CryptoUtil2.randomBytes(keySize / 8));
	}

	@Override
	public void generateIv() throws ProviderException {
		setIv(CryptoUtil2.randomBytes(blockSize / 8));
	}

	@Override
	public StreamTransform2 newEncryptor(byte[] key, byte[] iv) throws ProviderException {
		return new Encryptor(key, iv, modeParamA, modeParamB, chunkSize > 0 ? chunkSize : blockSize);
	}

	@Override
	public StreamTransform2 newDecryptor(byte[] key, byte[] iv) throws ProviderException {
		return new Decryptor(key, iv, modeParamA, modeParamB, chunkSize > 0 ? chunkSize : blockSize);
	}

	/**
	 * The encrypting modes of BlockCipherMode on the XTEA block step.
	 */
	static class Encryptor extends BlockCipherMode {
		private final int[] key = new int[4];

		Encryptor(byte[] key, byte[] initVector, int cipherMode, int paddingMode, int feedbackSize) {
			super(initVector, 8, 8, cipherMode, paddingMode, feedbackSize);
			TeaCipher.toKey(key, this.key);
			keyInitialized = true;
			ivInitialized = true;
		}

		@Override
		protected void encryptBlock() throws Exception {
			TeaCipher.encrypt(feedbackBuffer, key, CYCLES, 1);
		}
	}

	/**
	 * The decrypting modes of CipherModeBase on the XTEA block step; the feedback and counter
	 * modes run the cipher forward.
	 */
	static class Decryptor extends CipherModeBase {
		private final int[] key = new int[4];
		private final boolean forward;

		Decryptor(byte[] key, byte[] initVector, int cipherMode, int paddingMode, int feedbackSize) {
			super(initVector, 8, 8, cipherMode, paddingMode, feedbackSize);
			TeaCipher.toKey(key, this.key);
			forward = cipherMode == 3 || cipherMode == 4 || cipherMode == 6 || cipherMode == 8 || cipherMode == 9;
			keyInitialized = true;
			ivInitialized = true;
		}

		@Override
		protected void encryptBlock() throws Exception {
			if (forward) {
				TeaCipher.encrypt(feedbackBuffer, key, CYCLES, 1);
			} else {
				TeaCipher.decrypt(feedbackBuffer, key, CYCLES, 1);
			}
		}
	}
}
