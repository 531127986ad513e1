package WelveVex;

/**
 * Base of the symmetric cipher specifications: the legal key and block sizes, the current key,
 * block and IV sizes in bits, the cipher mode and padding, and the key and IV. Each cipher creates
 * its own encryptor and decryptor.
 */
public abstract class CipherSpecBase extends CipherAlgorithm
{
	/** The legal key sizes in bits. */
	protected KeySizeRange[] keySizes;
	/** The legal block sizes in bits. */
	protected KeySizeRange[] blockSizes;
	/** The key size in bits. */
	protected int keyBits;
	/** The MAC size in bits, for ciphers that authenticate. */
	protected int macBits;
	/** The cipher mode. */
	protected int mode = 1;
	/** The padding mode. */
	protected int padding = 1;


	// The block size, IV size, key and IV are CipherAlgorithm's.

	public int getBlockBits()
	{
		return blockSize;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Sets the padding mode.
	 */
	public void setParam(int padding)
	{
		this.padding = padding;
	}

	/**
	 * The key is cloned, so later changes to the caller's array do not reach the cipher.
	 */
	public void setKey(byte[] key)
	{
		this.key = key.clone();
	}

	/**
	 * The IV length sets ivBits, and the array is cloned.
	 */
	public void setIv(byte[] iv)
	{
		ivBits = iv.length * 8;
		this.iv = iv.clone();
	}

	public abstract void generateKey() throws ProviderException, ProviderException;

	public abstract void generateIv() throws ProviderException, ProviderException;

	public abstract CipherEngine createEncryptor(byte[] key, byte[] iv) throws ProviderException, ProviderException;

	public abstract CipherEngine createDecryptor(byte[] key, byte[] iv) throws ProviderException, ProviderException;

	/**
	 * Creates an encryptor from the current key and IV, generating them when none is set.
	 */
	public CipherEngine buildCipher() throws ProviderException, ProviderException
	{
		if (key == null)
			generateKey();
		if (iv == null)
			generateIv();
		return createEncryptor(key, iv);
	}

	/**
	 * Creates a decryptor from the current key and IV.
	 */
	public CipherEngine buildRawCipher() throws ProviderException, ProviderException
	{
		return createDecryptor(key, iv);
	}

	/**
	 * Creates the encrypting engine for the key and IV, as a stream transform.
	 */
	public StreamTransform2 createEngine(byte[] key, byte[] iv) throws ProviderException
	{
		CipherEngine engine;
		try
		{
			engine = createEncryptor(key, iv);
		}
		catch (ProviderException e)
		{
			throw new ProviderException(e.getMessage());
		}
		if (!(engine instanceof StreamTransform2))
			throw new ProviderException("The cipher does not create a stream transform.");
		return (StreamTransform2)engine;
	}

	@Override
	public int getKeySize()
	{
		return keyBits;
	}

	/**
	 * Rejects sizes not listed in keySizes, so the key size is never changed to an unsupported
	 * value.
	 */
	@Override
	public void setKeySize(int size) throws ProviderException
	{
		if (!CryptoUtil2.isValidKeySize(keySizes, size))
			throw new ProviderException("Key size is not valid for this algorithm.");
		keyBits = size;
	}

	/**
	 * The cipher mode, as setMode.
	 */
	@Override
	public void setModeParamA(int val)
	{
		setMode(val);
	}

	/**
	 * The padding mode, as setParam.
	 */
	@Override
	public void setModeParamB(int val)
	{
		setParam(val);
	}

	@Override
	public int getModeParamB()
	{
		return padding;
	}

	/**
	 * Creates an encryptor from the current key and IV as buildCipher does, generating them when
	 * none is set.
	 */
	@Override
	public StreamTransform2 createEncryptor() throws ProviderException
	{
		return toTransform(buildCipher());
	}

	/**
	 * Creates a decryptor from the current key and IV as buildRawCipher does.
	 */
	@Override
	public StreamTransform2 createDecryptor() throws ProviderException
	{
		return toTransform(buildRawCipher());
	}

	@Override
	public StreamTransform2 newEncryptor(byte[] key, byte[] iv) throws ProviderException
	{
		return createEngine(key, iv);
	}

	@Override
	public StreamTransform2 newDecryptor(byte[] key, byte[] iv) throws ProviderException
	{
		return toTransform(createDecryptor(key, iv));
	}

	private static StreamTransform2 toTransform(CipherEngine engine) throws ProviderException
	{
		if (!(engine instanceof StreamTransform2))
			throw new ProviderException("The cipher does not create a stream transform.");
		return (StreamTransform2)engine;
	}
}
