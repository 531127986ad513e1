package WelveVex;

/**
 * A block cipher of the platform (javax.crypto.Cipher by name, from the named JCA provider or,
 * when that is null, the first that has it) as a CipherAlgorithm: the key and
 * block sizes it accepts, random key and IV generation, and the encrypting and decrypting modes
 * of JcaBlockEncryptor and JcaBlockDecryptor. The cipher mode and padding are modeParamA and
 * modeParamB (CBC with no padding by default); the feedback size is the chunk size when set, the
 * block size otherwise.
 */
abstract class JcaCipherAlgorithm extends CipherAlgorithm {
	private final String algorithm;
	private final String provider;

	protected JcaCipherAlgorithm(String algorithm, String provider, KeySizeRange[] keySizes, int blockBits, int keyBits) {
		this.algorithm = algorithm;
		this.provider = provider;
		this.keySizeRanges = keySizes;
		this.blockSizeRanges = new KeySizeRange[] { new KeySizeRange(blockBits, blockBits, 0) };
		this.blockSize = blockBits;
		this.ivBits = blockBits;
		this.keySize = keyBits;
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
		return new JcaBlockEncryptor(algorithm, provider, key, iv, blockSize / 8, modeParamA, modeParamB,
			chunkSize > 0 ? chunkSize : blockSize);
	}

	@Override
	public StreamTransform2 newDecryptor(byte[] key, byte[] iv) throws ProviderException {
		return new JcaBlockDecryptor(algorithm, provider, key, iv, blockSize / 8, modeParamA, modeParamB,
			chunkSize > 0 ? chunkSize : blockSize);
	}
}
