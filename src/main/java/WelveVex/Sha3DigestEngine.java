package WelveVex;

/**
 * SHA-3 (FIPS 202) with a 224, 256, 384 or 512 bit output, on the Keccak-f[1600] permutation.
 * setValue selects the padding: version 1 is standard SHA-3, any other value the original Keccak
 * padding some older implementations use.
 */
class Sha3DigestEngine extends AbstractDigest
{
	private static final long[] ROUND_CONSTANTS = {
		0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL, 0x8000000080008000L,
		0x000000000000808bL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
		0x000000000000008aL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000aL,
		0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L, 0x8000000000008003L,
		0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
		0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L
	};

	// rotation of lane x + 5 * y
	private static final int[] ROTATIONS = {
		0, 1, 62, 28, 27,
		36, 44, 6, 55, 20,
		3, 10, 43, 25, 39,
		41, 45, 15, 21, 8,
		18, 2, 61, 56, 14
	};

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
		for (int i = 0; i < rate / 8; i++)
		{
			long lane = 0;
			for (int b = 7; b >= 0; b--)
				lane = (lane << 8) | (block[8 * i + b] & 0xffL);
			state[i] ^= lane;
		}
		permute(state);
	}

	private static void permute(long[] a)
	{
		long[] c = new long[5];
		long[] b = new long[25];
		for (int round = 0; round < 24; round++)
		{
			// theta
			for (int x = 0; x < 5; x++)
				c[x] = a[x] ^ a[x + 5] ^ a[x + 10] ^ a[x + 15] ^ a[x + 20];
			for (int x = 0; x < 5; x++)
			{
				long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
				for (int y = 0; y < 25; y += 5)
					a[x + y] ^= d;
			}
			// rho and pi
			for (int x = 0; x < 5; x++)
				for (int y = 0; y < 5; y++)
					b[y + 5 * ((2 * x + 3 * y) % 5)] = Long.rotateLeft(a[x + 5 * y], ROTATIONS[x + 5 * y]);
			// chi
			for (int y = 0; y < 25; y += 5)
				for (int x = 0; x < 5; x++)
					a[x + y] = b[x + y] ^ (~b[(x + 1) % 5 + y] & b[(x + 2) % 5 + y]);
			// iota
			a[0] ^= ROUND_CONSTANTS[round];
		}
	}
}
