package WelveVex;

/**
 * The DES rounds on one 64-bit block held as two ints; each int holds four block bytes with the
 * first byte in the low bits, as TripleDesCore packs them. Subkeys come from DesKeySchedule.
 */
class BlockRounds
{
	private static final byte[] IP = {
		58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
		62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
		57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
		61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7
	};

	private static final byte[] FP = {
		40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
		38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
		36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
		34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25
	};

	private static final byte[] E = {
		32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11,
		12, 13, 12, 13, 14, 15, 16, 17, 16, 17, 18, 19, 20, 21, 20, 21,
		22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1
	};

	private static final byte[] P = {
		16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
		2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25
	};

	private static final byte[][] S = {
		{14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7,
		 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
		 4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0,
		 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13},
		{15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10,
		 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
		 0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15,
		 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9},
		{10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8,
		 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
		 13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7,
		 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12},
		{7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15,
		 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
		 10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4,
		 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14},
		{2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9,
		 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
		 4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14,
		 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3},
		{12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11,
		 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
		 9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6,
		 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13},
		{4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1,
		 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
		 1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2,
		 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12},
		{13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7,
		 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
		 7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8,
		 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11}
	};

	/**
	 * Encrypts the block in z in place with the given subkeys.
	 */
	static void encrypt(int[] z, int[] subkeys)
	{
		crypt(z, subkeys, false);
	}

	/**
	 * Decrypts the block in z in place with the given subkeys.
	 */
	static void decrypt(int[] z, int[] subkeys)
	{
		crypt(z, subkeys, true);
	}

	private static void crypt(int[] z, int[] subkeys, boolean reverse)
	{
		// the block as DES numbers its bits: first byte in the high bits
		long block = ((long) Integer.reverseBytes(z[0]) << 32) | (Integer.reverseBytes(z[1]) & 0xffffffffL);
		block = permute(block, IP, 64);
		int left = (int) (block >>> 32);
		int right = (int) block;

		for (int round = 0; round < 16; round++)
		{
			int r = reverse ? 15 - round : round;
			long subkey = ((long) subkeys[2 * r] << 24) | (subkeys[2 * r + 1] & 0xffffffL);
			int next = left ^ feistel(right, subkey);
			left = right;
			right = next;
		}

		// the halves are swapped after the last round
		long preOutput = ((long) right << 32) | (left & 0xffffffffL);
		long result = permute(preOutput, FP, 64);
		z[0] = Integer.reverseBytes((int) (result >>> 32));
		z[1] = Integer.reverseBytes((int) result);
	}

	private static int feistel(int half, long subkey)
	{
		long expanded = permute(half & 0xffffffffL, E, 32) ^ subkey;
		int out = 0;
		for (int box = 0; box < 8; box++)
		{
			int six = (int) (expanded >>> (42 - 6 * box)) & 0x3f;
			int row = ((six & 0x20) >>> 4) | (six & 1);
			int col = (six >>> 1) & 0x0f;
			out = (out << 4) | S[box][row * 16 + col];
		}
		return (int) permute(out & 0xffffffffL, P, 32);
	}

	// Picks the bits named in table (1 = most significant of inputBits) into a new value.
	private static long permute(long input, byte[] table, int inputBits)
	{
		long out = 0;
		for (int i = 0; i < table.length; i++)
			out = (out << 1) | ((input >>> (inputBits - table[i])) & 1);
		return out;
	}
}
