package WelveVex;

abstract class KeyedDigest extends AbstractDigest
{
	protected byte[] bytes = new byte[0];

	public void setBytes(byte[] value) throws ProviderException
	{
		// Stores a copy so later changes to the caller's array have no effect; a null argument
		// throws.
		this.bytes = value.clone();
	}

	// output size in bits
	protected int bitLength = 0;

	public int getOutputBits()
	{
		return bitLength;
	}

	@Override
	public int getDigestSize()
	{
		return bitLength;
	}

	/**
	 * The keyed hash of data alone, from a fresh state; the key stays set.
	 */
	public byte[] compute(byte[] data) throws ProviderException
	{
		return digestAll(data);
	}

	@Override
	protected byte[] finalizeDigest() throws ProviderException
	{
		return computeDigest();
	}

	protected abstract byte[] computeDigest() throws ProviderException;
}
