/*
 * Implements the IDEA block cipher on 8-byte blocks of four 16-bit words. expandKey derives the 52
 * encryption subkeys, invertKey derives the matching decryption subkeys, and cipherBlock
 * transforms a block in place, so the same routine encrypts or decrypts depending on the subkeys
 * it gets. Arithmetic runs in ints and is masked back to 16 bits.
 */
package WelveVex;

// IDEA encryption algorithm

public class IdeaCipher extends IdeaCipherSpec
{
	private static short readShort(byte[] keyData, int keyPtr)
	{
		// Big-endian read; the mask stops sign extension of the low byte.
		return (short)((keyData[keyPtr] << 8) & 0xFF00 | keyData[keyPtr + 1] & 0x00FF);
	}

	private static void writeShort(short value, byte[] block, int blockPtr)
	{
		block[blockPtr + 0] = (byte)(value >>> 8);
		block[blockPtr + 1] = (byte)value;
	}

	static void expandKey(byte[] keyData, short[] subkeys)
	{
		for (int i = 0; i < subkeys.length; i++)
		{
			if (i < keyData.length / 2)
			{
				subkeys[i] = readShort(keyData, 2 * i);
			}
			else
			{
				// Each later subkey takes bits from two earlier ones, a 25-bit left rotation of
				// the previous eight; e.g. i=8 gives k1<<9 | k2>>>7, and i=15 gives k0<<9 |
				// k1>>>7.
				subkeys[i] = (short)(((subkeys[(i + 1) % 8 != 0 ? i - 7 : i - 15] & 0xFFFF) << 9 | (subkeys[(i + 2) % 8 < 2 ? i - 14 : i - 6] & 0xFFFF) >>> 7) & 0xFFFF);
			}
		}
	}

	static void invertKey(byte[] keyData, short[] subkeys)
	{
		short[] plainkeys = new short[52];
		expandKey(keyData, plainkeys);

		int p = 0;
		subkeys[48]= mulInverse(plainkeys[p++]);
		subkeys[49]= (short)(-plainkeys[p++] & 0xFFFF);
		subkeys[50]= (short)(-plainkeys[p++] & 0xFFFF);
		subkeys[51]= mulInverse(plainkeys[p++]);
		for (int i = 42; i >= 0; i -= 6)
		{
			subkeys[i + 4] = plainkeys[p++];
			subkeys[i + 5] = plainkeys[p++];
			subkeys[i    ] = mulInverse(plainkeys[p++]);
			// Middle rounds swap the two additive keys because cipherBlock swaps x2 and x3 between
			// rounds; the first decryption round has no swap.
			if (i > 0)
			{
				subkeys[i + 2] = (short)(-plainkeys[p++] & 0xFFFF);
				subkeys[i + 1] = (short)(-plainkeys[p++] & 0xFFFF);
			}
			else
			{
				subkeys[1] = (short)(-plainkeys[p++] & 0xFFFF);
				subkeys[2] = (short)(-plainkeys[p++] & 0xFFFF);
			}
			subkeys[i + 3] = mulInverse(plainkeys[p++]);
		}
	}

	static void cipherBlock(byte[] block, short[] subkeys)
	{
		short x1 = readShort(block, 0);
		short x2 = readShort(block, 2);
		short x3 = readShort(block, 4);
		short x4 = readShort(block, 6);

		int p = 0;
		for (int round = 8; round > 0; round--)
		{
			short y1 = mulMod(x1, subkeys[p++]);
			short y2 = (short)(x2 + subkeys[p++] & 0xFFFF);
			short y3 = (short)(x3 + subkeys[p++] & 0xFFFF);
			short y4 = mulMod(x4, subkeys[p++]);

			short y5 = mulMod((short)(y1 ^ y3), subkeys[p++]);
			short y6 = mulMod((short)(y5 + (y2 ^ y4) & 0xFFFF), subkeys[p++]);
			short y7 = (short)(y6 + y5 & 0xFFFF);

			x1 = (short)(y1 ^ y6);
			x4 = (short)(y4 ^ y7);
			y7 = (short)(y7 ^  y2);
			x2 = (short)(y3 ^  y6);
			x3 = y7;
		}

		x1 = mulMod(x1, subkeys[p++]);
		x3 = (short)(x3 + subkeys[p++] & 0xFFFF);
		x2 = (short)(x2 + subkeys[p++] & 0xFFFF);
		x4 = mulMod(x4, subkeys[p++]);

		writeShort(x1, block, 0);
		// Writing x3 before x2 undoes the last round's swap.
		writeShort(x3, block, 2);
		writeShort(x2, block, 4);
		writeShort(x4, block, 6);
	}

	private static short mulMod(short x, short y)
	{
		// Zero stands for 65536: after subtracting 1, mu equals (x'+1)(y'+1), the true product;
		// e.g. 2 and 3 give mu=6.
		x = (short)((x & 0xFFFF) - 1 & 0xFFFF);
		y = (short)((y & 0xFFFF) - 1 & 0xFFFF);
		int mu = (x & 0xFFFF) * (y & 0xFFFF) + (x & 0xFFFF) + (y & 0xFFFF) + 1;
		short hi16 = (short)(mu >>> 16 & 0xFFFF);
		short lo16 = (short)(mu & 0xFFFF);
		// Reduces mod 65537 using 65536 ≡ -1; lo equals hi only when 65536*65536 overflows mu to
		// 0, giving 1.
		return (short)((lo16 & 0xFFFF) - (hi16 & 0xFFFF) + ((lo16 & 0xFFFF) <= (hi16 & 0xFFFF) ? 1 : 0) & 0xFFFF);
	}

	private static short mulInverse(short x)
	{
		int t0 = 1;
		int t1 = 0;
		int r0 = 65537;
		int r1 = x & 0xFFFF;
		// 0 (meaning 65536) and 1 are their own inverses; other values go through the extended
		// Euclidean algorithm against 65537.
		if (r1 <= 1) return x;
		while (true)
		{
			int q = r0 % r1;
			int quot = r0 / r1;
			int aux;
			if (q == 0)
			{
				if (t0 < 0)
				{
					t0 += 65537;
				}
				return (short)(t0 & 0xFFFF);
			}
			r0 = r1;
			r1 = q;
			aux = t0;
			t0 = t1 - quot * t0;
			t1 = aux;
		}
	}
}
