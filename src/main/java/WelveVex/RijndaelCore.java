package WelveVex;

/**
 * Rijndael with 128, 160, 192, 224 or 256-bit blocks and keys (AES is the 128-bit block): the key
 * expansion and the forward and inverse block transforms, on byte state with the S-box computed
 * from its definition (the inverse in GF(2^8) followed by the affine map).
 */
class RijndaelCore {
	private static final int[] SBOX = new int[256];
	private static final int[] INV_SBOX = new int[256];

	static {
		for (int b = 0; b < 256; b++) {
			int inv = 0;
			if (b != 0) {
				for (int c = 1; c < 256; c++) {
					if (multiply(b, c) == 1) {
						inv = c;
						break;
					}
				}
			}
			int s = inv ^ rotl8(inv, 1) ^ rotl8(inv, 2) ^ rotl8(inv, 3) ^ rotl8(inv, 4) ^ 0x63;
			SBOX[b] = s;
			INV_SBOX[s] = b;
		}
	}

	private static int rotl8(int v, int n) {
		return ((v << n) | (v >>> (8 - n))) & 0xFF;
	}

	private static int xtime(int v) {
		v <<= 1;
		return (v & 0x100) != 0 ? (v ^ 0x11B) & 0xFF : v;
	}

	private static int multiply(int a, int b) {
		int r = 0;
		while (b != 0) {
			if ((b & 1) != 0) {
				r ^= a;
			}
			a = xtime(a);
			b >>>= 1;
		}
		return r;
	}

	/**
	 * The row shifts of a block of nb columns.
	 */
	private static int[] shifts(int nb) {
		return nb == 8 ? new int[] { 0, 1, 3, 4 } : nb == 7 ? new int[] { 0, 1, 2, 4 } : new int[] { 0, 1, 2, 3 };
	}

	/**
	 * Expands the key (16 to 32 bytes) for a block of blockBytes bytes into the round key words of
	 * both schedules (the inverse transform walks the same words backwards) and returns the number
	 * of rounds.
	 */
	static int expandKey(byte[] key, int blockBytes, int[] encrypt, int[] decrypt) {
		int nk = key.length / 4, nb = blockBytes / 4;
		int rounds = Math.max(nk, nb) + 6;
		int total = nb * (rounds + 1);
		int[] w = new int[total];
		for (int i = 0; i < nk; i++) {
			w[i] = (key[4 * i] & 0xFF) << 24 | (key[4 * i + 1] & 0xFF) << 16 | (key[4 * i + 2] & 0xFF) << 8 | (key[4 * i + 3] & 0xFF);
		}
		int rcon = 1;
		for (int i = nk; i < total; i++) {
			int t = w[i - 1];
			if (i % nk == 0) {
				t = subWord(Integer.rotateLeft(t, 8)) ^ (rcon << 24);
				rcon = xtime(rcon);
			} else if (nk > 6 && i % nk == 4) {
				t = subWord(t);
			}
			w[i] = w[i - nk] ^ t;
		}
		System.arraycopy(w, 0, encrypt, 0, total);
		System.arraycopy(w, 0, decrypt, 0, total);
		return rounds;
	}

	private static int subWord(int t) {
		return SBOX[t >>> 24] << 24 | SBOX[(t >>> 16) & 0xFF] << 16 | SBOX[(t >>> 8) & 0xFF] << 8 | SBOX[t & 0xFF];
	}

	private static void addRoundKey(byte[] state, int[] w, int round, int nb) {
		for (int c = 0; c < nb; c++) {
			int k = w[round * nb + c];
			state[4 * c] ^= (byte) (k >>> 24);
			state[4 * c + 1] ^= (byte) (k >>> 16);
			state[4 * c + 2] ^= (byte) (k >>> 8);
			state[4 * c + 3] ^= (byte) k;
		}
	}

	private static void shiftRows(byte[] state, int nb, boolean inverse) {
		int[] s = shifts(nb);
		byte[] row = new byte[nb];
		for (int r = 1; r < 4; r++) {
			for (int c = 0; c < nb; c++) {
				int from = inverse ? (c - s[r] + nb) % nb : (c + s[r]) % nb;
				row[c] = state[4 * from + r];
			}
			for (int c = 0; c < nb; c++) {
				state[4 * c + r] = row[c];
			}
		}
	}

	private static void mixColumns(byte[] state, int nb, boolean inverse) {
		for (int c = 0; c < nb; c++) {
			int a0 = state[4 * c] & 0xFF, a1 = state[4 * c + 1] & 0xFF, a2 = state[4 * c + 2] & 0xFF, a3 = state[4 * c + 3] & 0xFF;
			if (inverse) {
				state[4 * c] = (byte) (multiply(a0, 14) ^ multiply(a1, 11) ^ multiply(a2, 13) ^ multiply(a3, 9));
				state[4 * c + 1] = (byte) (multiply(a0, 9) ^ multiply(a1, 14) ^ multiply(a2, 11) ^ multiply(a3, 13));
				state[4 * c + 2] = (byte) (multiply(a0, 13) ^ multiply(a1, 9) ^ multiply(a2, 14) ^ multiply(a3, 11));
				state[4 * c + 3] = (byte) (multiply(a0, 11) ^ multiply(a1, 13) ^ multiply(a2, 9) ^ multiply(a3, 14));
			} else {
				state[4 * c] = (byte) (xtime(a0) ^ xtime(a1) ^ a1 ^ a2 ^ a3);
				state[4 * c + 1] = (byte) (a0 ^ xtime(a1) ^ xtime(a2) ^ a2 ^ a3);
				state[4 * c + 2] = (byte) (a0 ^ a1 ^ xtime(a2) ^ xtime(a3) ^ a3);
				state[4 * c + 3] = (byte) (xtime(a0) ^ a0 ^ a1 ^ a2 ^ xtime(a3));
			}
		}
	}

	/**
	 * Encrypts the first blockBytes bytes of the block in place.
	 */
	static void transformBlock(byte[] block, int[] w, int rounds, int blockBytes) {
		int nb = blockBytes / 4;
		addRoundKey(block, w, 0, nb);
		for (int round = 1; round <= rounds; round++) {
			for (int i = 0; i < blockBytes; i++) {
				block[i] = (byte) SBOX[block[i] & 0xFF];
			}
			shiftRows(block, nb, false);
			if (round < rounds) {
				mixColumns(block, nb, false);
			}
			addRoundKey(block, w, round, nb);
		}
	}

	/**
	 * Decrypts the first blockBytes bytes of the block in place.
	 */
	static void inverseTransformBlock(byte[] block, int[] w, int rounds, int blockBytes) {
		int nb = blockBytes / 4;
		addRoundKey(block, w, rounds, nb);
		for (int round = rounds - 1; round >= 0; round--) {
			shiftRows(block, nb, true);
			for (int i = 0; i < blockBytes; i++) {
				block[i] = (byte) INV_SBOX[block[i] & 0xFF];
			}
			addRoundKey(block, w, round, nb);
			if (round > 0) {
				mixColumns(block, nb, true);
			}
		}
	}
}
