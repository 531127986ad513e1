package WelveVex;

/**
 * Single DES on one 8-byte block, in place. The subkeys are the 32 ints of DesKeySchedule; the
 * rounds are those of BlockRounds, with the block packed as TripleDesCore packs it.
 */
class DesCore
{
	/**
	 * Encrypts the 8-byte block in place.
	 */
	static void encrypt(byte[] block, int[] subkeys)
	{
		int[] z = pack(block);
		BlockRounds.encrypt(z, subkeys);
		unpack(z, block);
	}

	/**
	 * Decrypts the 8-byte block in place.
	 */
	static void decrypt(byte[] block, int[] subkeys)
	{
		int[] z = pack(block);
		BlockRounds.decrypt(z, subkeys);
		unpack(z, block);
	}

	// four block bytes per int, the first byte in the low bits
	private static int[] pack(byte[] block)
	{
		int[] z = new int[2];
		for (int i = 0; i < 2; i++)
			z[i] = (block[4 * i] & 0xff) | ((block[4 * i + 1] & 0xff) << 8)
					| ((block[4 * i + 2] & 0xff) << 16) | ((block[4 * i + 3] & 0xff) << 24);
		return z;
	}

	private static void unpack(int[] z, byte[] block)
	{
		for (int i = 0; i < 2; i++)
		{
			block[4 * i] = (byte) z[i];
			block[4 * i + 1] = (byte) (z[i] >>> 8);
			block[4 * i + 2] = (byte) (z[i] >>> 16);
			block[4 * i + 3] = (byte) (z[i] >>> 24);
		}
	}
}
