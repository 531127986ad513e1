package WelveVex;

/**
 * Expands an 8-byte DES key into the 16 round subkeys used by BlockRounds: 32 ints, two per round,
 * each holding 24 of the 48 subkey bits (first half in the high bits of the 24).
 */
class DesKeySchedule
{
	private static final byte[] PC1 = {
		57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
		10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
		63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
		14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4
	};

	private static final byte[] PC2 = {
		14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10,
		23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
		41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48,
		44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32
	};

	private static final byte[] SHIFTS = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};

	/**
	 * Expands the 8 key bytes at offset into subkeys (32 ints).
	 */
	static void expandKey(byte[] key, int offset, int[] subkeys)
	{
		long k = 0;
		for (int i = 0; i < 8; i++)
			k = (k << 8) | (key[offset + i] & 0xff);

		// 56 key bits, parity bits dropped
		long cd = 0;
		for (int i = 0; i < 56; i++)
			cd = (cd << 1) | ((k >>> (64 - PC1[i])) & 1);

		int c = (int) (cd >>> 28) & 0x0fffffff;
		int d = (int) cd & 0x0fffffff;

		for (int round = 0; round < 16; round++)
		{
			int s = SHIFTS[round];
			c = ((c << s) | (c >>> (28 - s))) & 0x0fffffff;
			d = ((d << s) | (d >>> (28 - s))) & 0x0fffffff;
			long joined = ((long) c << 28) | d;
			long sub = 0;
			for (int i = 0; i < 48; i++)
				sub = (sub << 1) | ((joined >>> (56 - PC2[i])) & 1);
			subkeys[2 * round] = (int) (sub >>> 24) & 0xffffff;
			subkeys[2 * round + 1] = (int) sub & 0xffffff;
		}
	}
}
