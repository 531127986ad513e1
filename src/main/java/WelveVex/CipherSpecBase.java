package WelveVex;

/**
 * Base of the symmetric cipher specifications: the legal key and block sizes, the current key,
 * block and IV sizes in bits, the cipher mode and padding, and the key and IV. Each cipher creates
 * its own encryptor and decryptor.
 */
public abstract class CipherSpecBase
{
	/** The legal key sizes in bits. */
	protected KeySizeRange[] keySizes;
	/** The legal block sizes in bits. */
	protected KeySizeRange[] blockSizes;
	/** The key size in bits. */
	protected int keyBits;
	/** The block size in bits. */
	protected int blockSize;
	/** The IV size in bits. */
	protected int ivBits;
	/** The MAC size in bits, for ciphers that authenticate. */
	protected int macBits;
	/** The cipher mode. */
	protected int mode = 1;
	/** The padding mode. */
	protected int padding = 1;

	protected byte[] key = null;
	protected byte[] iv = null;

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
	 * The key is cloned, so later changes to the caller's array do not reach the cipher. A length
	 * that is not among the legal key sizes is rejected.
	 */
	public void setKey(byte[] key) throws ProviderException
	{
		if (keySizes != null && !isValidSize(keySizes, key.length * 8))
			throw new ProviderException("Key size is not valid for this algorithm.");
		this.key = key.clone();
		keyBits = key.length * 8;
	}

	public byte[] getKey()
	{
		return key;
	}

	/**
	 * The IV length sets ivBits, and the array is cloned.
	 */
	public void setIv(byte[] iv)
	{
		ivBits = iv.length * 8;
		this.iv = iv.clone();
	}

	public byte[] getIv()
	{
		return iv;
	}

	private static boolean isValidSize(KeySizeRange[] ranges, int size)
	{
		for (int i = 0; i < ranges.length; i++)
		{
			KeySizeRange r = ranges[i];
			if (size == r.getMin() || size == r.getMax())
				return true;
			if (r.getStep() > 0 && size > r.getMin() && size < r.getMax()
				&& (size - r.getMin()) % r.getStep() == 0)
				return true;
		}
		return false;
	}

	public abstract void generateKey() throws ProviderException, CryptoException2;

	public abstract void generateIv() throws ProviderException, CryptoException2;

	public abstract CipherEngine createEncryptor(byte[] key, byte[] iv) throws ProviderException, CryptoException2;

	public abstract CipherEngine createDecryptor(byte[] key, byte[] iv) throws ProviderException, CryptoException2;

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
		catch (CryptoException2 e)
		{
			throw new ProviderException(e.getMessage());
		}
		if (!(engine instanceof StreamTransform2))
			throw new ProviderException("The cipher does not create a stream transform.");
		return (StreamTransform2)engine;
	}
}
