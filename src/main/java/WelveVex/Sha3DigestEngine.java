package WelveVex;

/**
 * SHA-3 (FIPS 202) with a 224, 256, 384 or 512 bit output, on the Keccak-f[1600] permutation.
 * setValue selects the padding: version 1 is standard SHA-3, any other value the original Keccak
 * padding some older implementations use.
 */
class Sha3DigestEngine extends AbstractDigest
{
	private final int rate;
	private final long[] state = new long[25];
	private final byte[] block;
	private int blockLength = 0;
	private int version = 1;

	public Sha3DigestEngine(int bits) throws ProviderException
	{
		if (bits != 224 && bits != 256 && bits != 384 && bits != 512)
			throw new ProviderException("Unsupported SHA-3 digest size: " + bits);
		this.digestSize = bits;
		this.rate = 200 - 2 * (bits / 8);
		this.block = new byte[rate];
	}

	/**
	 * The padding version: 1 for SHA-3, otherwise Keccak.
	 */
	public void setValue(int version)
	{
		this.version = version;
	}

	@Override
	public void reset()
	{
		java.util.Arrays.fill(state, 0L);
		blockLength = 0;
		processed = 0;
	}

	@Override
	protected void update(byte[] src, int off, int len)
	{
		for (int i = 0; i < len; i++)
		{
			block[blockLength++] = src[off + i];
			if (blockLength == rate)
			{
				absorb();
				blockLength = 0;
			}
		}
		processed += len;
	}

	@Override
	protected byte[] finalizeDigest()
	{
		java.util.Arrays.fill(block, blockLength, rate, (byte) 0);
		block[blockLength] ^= (byte) (version == 1 ? 0x06 : 0x01);
		block[rate - 1] ^= (byte) 0x80;
		absorb();

		byte[] out = new byte[digestSize / 8];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (state[i / 8] >>> (8 * (i % 8)));
		reset();
		return out;
	}

	private void absorb()
	{
		SpongeDigest.absorb(state, block, rate);
	}
}
