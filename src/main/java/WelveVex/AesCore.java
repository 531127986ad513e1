package WelveVex;

/**
 * The AES block cipher (FIPS 197) on 16-byte blocks. expandKey builds the round key words; a
 * block is encrypted or decrypted in place with the words and the round count it returns.
 */
class AesCore
{
	private static final byte[] SBOX = new byte[256];
	private static final byte[] INV_SBOX = new byte[256];
	private static final int[] RCON = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x1b, 0x36};

	static
	{
		// The S-box is the multiplicative inverse in GF(2^8) followed by the affine transform.
		for (int i = 0; i < 256; i++)
		{
			int inv = (i == 0) ? 0 : inverse(i);
			int s = inv ^ rotl8(inv, 1) ^ rotl8(inv, 2) ^ rotl8(inv, 3) ^ rotl8(inv, 4) ^ 0x63;
			SBOX[i] = (byte) s;
			INV_SBOX[s & 0xff] = (byte) i;
		}
	}

	/**
	 * Expands the len key bytes at offset (16, 24 or 32 of them) into encryptKeys; decryptKeys
	 * gets the same words, as decryptBlock runs them backwards. Both arrays need room for 60
	 * words. Returns the round count (10, 12 or 14).
	 */
	static int expandKey(byte[] key, int offset, int len, int[] encryptKeys, int[] decryptKeys)
	{
		if (len != 16 && len != 24 && len != 32)
			throw new ApiException("Invalid key length: " + (len * 8) + " bits.");
		int nk = len / 4;
		int rounds = nk + 6;
		int words = 4 * (rounds + 1);
		for (int i = 0; i < nk; i++)
			encryptKeys[i] = ((key[offset + 4 * i] & 0xff) << 24) | ((key[offset + 4 * i + 1] & 0xff) << 16)
					| ((key[offset + 4 * i + 2] & 0xff) << 8) | (key[offset + 4 * i + 3] & 0xff);
		for (int i = nk; i < words; i++)
		{
			int t = encryptKeys[i - 1];
			if (i % nk == 0)
				t = subWord((t << 8) | (t >>> 24)) ^ (RCON[i / nk - 1] << 24);
			else if (nk > 6 && i % nk == 4)
				t = subWord(t);
			encryptKeys[i] = encryptKeys[i - nk] ^ t;
		}
		System.arraycopy(encryptKeys, 0, decryptKeys, 0, words);
		return rounds;
	}

	/**
	 * Encrypts the 16 bytes at the start of block in place.
	 */
	static void encryptBlock(byte[] block, int[] keys, int rounds)
	{
		addRoundKey(block, keys, 0);
		for (int round = 1; round < rounds; round++)
		{
			subBytes(block, SBOX);
			shiftRows(block);
			mixColumns(block);
			addRoundKey(block, keys, round);
		}
		subBytes(block, SBOX);
		shiftRows(block);
		addRoundKey(block, keys, rounds);
	}

	/**
	 * Decrypts the 16 bytes at the start of block in place.
	 */
	static void decryptBlock(byte[] block, int[] keys, int rounds)
	{
		addRoundKey(block, keys, rounds);
		for (int round = rounds - 1; round > 0; round--)
		{
			invShiftRows(block);
			subBytes(block, INV_SBOX);
			addRoundKey(block, keys, round);
			invMixColumns(block);
		}
		invShiftRows(block);
		subBytes(block, INV_SBOX);
		addRoundKey(block, keys, 0);
	}

	static void encrypt(byte[] block, int[] keys, int rounds)
	{
		encryptBlock(block, keys, rounds);
	}

	static void decrypt(byte[] block, int[] keys, int rounds)
	{
		decryptBlock(block, keys, rounds);
	}

	private static void addRoundKey(byte[] b, int[] keys, int round)
	{
		for (int c = 0; c < 4; c++)
		{
			int w = keys[4 * round + c];
			b[4 * c] ^= (byte) (w >>> 24);
			b[4 * c + 1] ^= (byte) (w >>> 16);
			b[4 * c + 2] ^= (byte) (w >>> 8);
			b[4 * c + 3] ^= (byte) w;
		}
	}

	private static void subBytes(byte[] b, byte[] box)
	{
		for (int i = 0; i < 16; i++)
			b[i] = box[b[i] & 0xff];
	}

	// The block is column-major: byte 4 * c + r is row r of column c.
	private static void shiftRows(byte[] b)
	{
		for (int r = 1; r < 4; r++)
		{
			byte[] row = new byte[4];
			for (int c = 0; c < 4; c++)
				row[c] = b[4 * ((c + r) % 4) + r];
			for (int c = 0; c < 4; c++)
				b[4 * c + r] = row[c];
		}
	}

	private static void invShiftRows(byte[] b)
	{
		for (int r = 1; r < 4; r++)
		{
			byte[] row = new byte[4];
			for (int c = 0; c < 4; c++)
				row[(c + r) % 4] = b[4 * c + r];
			for (int c = 0; c < 4; c++)
				b[4 * c + r] = row[c];
		}
	}

	private static void mixColumns(byte[] b)
	{
		for (int c = 0; c < 4; c++)
		{
			int a0 = b[4 * c] & 0xff, a1 = b[4 * c + 1] & 0xff, a2 = b[4 * c + 2] & 0xff, a3 = b[4 * c + 3] & 0xff;
			b[4 * c] = (byte) (mul(a0, 2) ^ mul(a1, 3) ^ a2 ^ a3);
			b[4 * c + 1] = (byte) (a0 ^ mul(a1, 2) ^ mul(a2, 3) ^ a3);
			b[4 * c + 2] = (byte) (a0 ^ a1 ^ mul(a2, 2) ^ mul(a3, 3));
			b[4 * c + 3] = (byte) (mul(a0, 3) ^ a1 ^ a2 ^ mul(a3, 2));
		}
	}

	private static void invMixColumns(byte[] b)
	{
		for (int c = 0; c < 4; c++)
		{
			int a0 = b[4 * c] & 0xff, a1 = b[4 * c + 1] & 0xff, a2 = b[4 * c + 2] & 0xff, a3 = b[4 * c + 3] & 0xff;
			b[4 * c] = (byte) (mul(a0, 14) ^ mul(a1, 11) ^ mul(a2, 13) ^ mul(a3, 9));
			b[4 * c + 1] = (byte) (mul(a0, 9) ^ mul(a1, 14) ^ mul(a2, 11) ^ mul(a3, 13));
			b[4 * c + 2] = (byte) (mul(a0, 13) ^ mul(a1, 9) ^ mul(a2, 14) ^ mul(a3, 11));
			b[4 * c + 3] = (byte) (mul(a0, 11) ^ mul(a1, 13) ^ mul(a2, 9) ^ mul(a3, 14));
		}
	}

	private static int subWord(int w)
	{
		return ((SBOX[(w >>> 24) & 0xff] & 0xff) << 24) | ((SBOX[(w >>> 16) & 0xff] & 0xff) << 16)
				| ((SBOX[(w >>> 8) & 0xff] & 0xff) << 8) | (SBOX[w & 0xff] & 0xff);
	}

	// multiplication in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1
	private static int mul(int a, int b)
	{
		int p = 0;
		while (b != 0)
		{
			if ((b & 1) != 0)
				p ^= a;
			a = (a << 1) ^ (((a & 0x80) != 0) ? 0x11b : 0);
			b >>>= 1;
		}
		return p & 0xff;
	}

	private static int inverse(int a)
	{
		// a^254 is the inverse of a in GF(2^8)
		int result = 1;
		int base = a;
		int e = 254;
		while (e > 0)
		{
			if ((e & 1) != 0)
				result = mul(result, base);
			base = mul(base, base);
			e >>>= 1;
		}
		return result;
	}

	private static int rotl8(int x, int n)
	{
		return ((x << n) | (x >>> (8 - n))) & 0xff;
	}
}
