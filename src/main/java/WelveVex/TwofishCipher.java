package WelveVex;

/**
 * Twofish: 128-bit block, keys of 128, 192 or 256 bits (shorter keys, from 8 bits when short keys
 * are allowed, are padded with zeros to 128). The platform has no Twofish, so the cipher is here:
 * the q permutations built from their 4-bit tables, the MDS and RS matrices over GF(2^8), the
 * key-dependent S-boxes and 16 Feistel rounds. The modes and padding are those of BlockCipherMode
 * and CipherModeBase.
 */
public class TwofishCipher extends CipherAlgorithm {
	private static final int[][] Q_TABLES = {
		{ 0x8, 0x1, 0x7, 0xD, 0x6, 0xF, 0x3, 0x2, 0x0, 0xB, 0x5, 0x9, 0xE, 0xC, 0xA, 0x4 },
		{ 0xE, 0xC, 0xB, 0x8, 0x1, 0x2, 0x3, 0x5, 0xF, 0x4, 0xA, 0x6, 0x7, 0x0, 0x9, 0xD },
		{ 0xB, 0xA, 0x5, 0xE, 0x6, 0xD, 0x9, 0x0, 0xC, 0x8, 0xF, 0x3, 0x2, 0x4, 0x7, 0x1 },
		{ 0xD, 0x7, 0xF, 0x4, 0x1, 0x2, 0x6, 0xE, 0x9, 0xB, 0x3, 0x0, 0x8, 0x5, 0xC, 0xA },
		{ 0x2, 0x8, 0xB, 0xD, 0xF, 0x7, 0x6, 0xE, 0x3, 0x1, 0x9, 0x4, 0x0, 0xA, 0xC, 0x5 },
		{ 0x1, 0xE, 0x2, 0xB, 0x4, 0xC, 0x3, 0x7, 0x6, 0xD, 0xA, 0x5, 0xF, 0x9, 0x0, 0x8 },
		{ 0x4, 0xC, 0x7, 0x5, 0x1, 0x6, 0x9, 0xA, 0x0, 0xE, 0xD, 0x8, 0x2, 0xB, 0x3, 0xF },
		{ 0xB, 0x9, 0x5, 0x1, 0xC, 0x3, 0xD, 0xE, 0x6, 0x4, 0x7, 0xF, 0x2, 0x0, 0x8, 0xA } };
	private static final int[][] MDS = {
		{ 0x01, 0xEF, 0x5B, 0x5B }, { 0x5B, 0xEF, 0xEF, 0x01 }, { 0xEF, 0x5B, 0x01, 0xEF }, { 0xEF, 0x01, 0xEF, 0x5B } };
	private static final int[][] RS = {
		{ 0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E },
		{ 0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5 },
		{ 0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19 },
		{ 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03 } };
	private static final int[] Q0 = new int[256];
	private static final int[] Q1 = new int[256];

	static {
		for (int x = 0; x < 256; x++) {
			Q0[x] = permute(x, 0);
			Q1[x] = permute(x, 4);
		}
	}

	public TwofishCipher() {
		this.keySizeRanges = new KeySizeRange[] { new KeySizeRange(Constants.allowShortKeys ? 8 : 128, 256, 8) };
		this.blockSizeRanges = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
		this.blockSize = 128;
		this.ivBits = 128;
		this.keySize = 256;
		this.modeParamA = 1;
		this.modeParamB = 1;
	}

	@Override
	public void generateKey() throws ProviderException {
		setKey(CryptoUtil2.randomBytes(keySize / 8));
	}

	@Override
	public void generateIv() throws ProviderException {
		setIv(CryptoUtil2.randomBytes(blockSize / 8));
	}

	@Override
	public StreamTransform2 newEncryptor(byte[] key, byte[] iv) throws ProviderException {
		return new Encryptor(key, iv, modeParamA, modeParamB, chunkSize > 0 ? chunkSize : blockSize);
	}

	@Override
	public StreamTransform2 newDecryptor(byte[] key, byte[] iv) throws ProviderException {
		return new Decryptor(key, iv, modeParamA, modeParamB, chunkSize > 0 ? chunkSize : blockSize);
	}

	/**
	 * q0 (tables 0 to 3) or q1 (tables 4 to 7) of a byte.
	 */
	private static int permute(int x, int t) {
		int a = x >>> 4, b = x & 15;
		int a1 = a ^ b;
		int b1 = (a ^ ((b >>> 1) | (b << 3)) ^ (a << 3)) & 15;
		int a2 = Q_TABLES[t][a1], b2 = Q_TABLES[t + 1][b1];
		int a3 = a2 ^ b2;
		int b3 = (a2 ^ ((b2 >>> 1) | (b2 << 3)) ^ (a2 << 3)) & 15;
		int a4 = Q_TABLES[t + 2][a3], b4 = Q_TABLES[t + 3][b3];
		return (b4 << 4) | a4;
	}

	/**
	 * Product of two elements of GF(2^8) modulo the given polynomial.
	 */
	private static int multiply(int a, int b, int poly) {
		int r = 0;
		while (b != 0) {
			if ((b & 1) != 0) {
				r ^= a;
			}
			a <<= 1;
			if ((a & 0x100) != 0) {
				a ^= poly;
			}
			b >>>= 1;
		}
		return r;
	}

	/**
	 * The h function: the bytes of x through the q permutations and the key words, then the MDS
	 * matrix.
	 */
	static int h(int x, int[] l) {
		int y0 = x & 0xFF, y1 = (x >>> 8) & 0xFF, y2 = (x >>> 16) & 0xFF, y3 = x >>> 24;
		int k = l.length;
		if (k == 4) {
			y0 = Q1[y0] ^ (l[3] & 0xFF);
			y1 = Q0[y1] ^ ((l[3] >>> 8) & 0xFF);
			y2 = Q0[y2] ^ ((l[3] >>> 16) & 0xFF);
			y3 = Q1[y3] ^ (l[3] >>> 24);
		}
		if (k >= 3) {
			y0 = Q1[y0] ^ (l[2] & 0xFF);
			y1 = Q1[y1] ^ ((l[2] >>> 8) & 0xFF);
			y2 = Q0[y2] ^ ((l[2] >>> 16) & 0xFF);
			y3 = Q0[y3] ^ (l[2] >>> 24);
		}
		y0 = Q1[Q0[Q0[y0] ^ (l[1] & 0xFF)] ^ (l[0] & 0xFF)];
		y1 = Q0[Q0[Q1[y1] ^ ((l[1] >>> 8) & 0xFF)] ^ ((l[0] >>> 8) & 0xFF)];
		y2 = Q1[Q1[Q0[y2] ^ ((l[1] >>> 16) & 0xFF)] ^ ((l[0] >>> 16) & 0xFF)];
		y3 = Q0[Q1[Q1[y3] ^ (l[1] >>> 24)] ^ (l[0] >>> 24)];
		int[] y = { y0, y1, y2, y3 };
		int z = 0;
		for (int i = 0; i < 4; i++) {
			int v = 0;
			for (int j = 0; j < 4; j++) {
				v ^= multiply(MDS[i][j], y[j], 0x169);
			}
			z |= v << (8 * i);
		}
		return z;
	}

	/**
	 * The expanded key: 40 round subkeys followed by the S-box key words.
	 */
	static int[][] expandKey(byte[] key) {
		int length = key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32;
		byte[] m = new byte[length];
		System.arraycopy(key, 0, m, 0, Math.min(key.length, length));
		int k = length / 8;
		int[] even = new int[k], odd = new int[k], sbox = new int[k];
		for (int i = 0; i < k; i++) {
			even[i] = word(m, 8 * i);
			odd[i] = word(m, 8 * i + 4);
			int s = 0;
			for (int r = 0; r < 4; r++) {
				int v = 0;
				for (int c = 0; c < 8; c++) {
					v ^= multiply(RS[r][c], m[8 * i + c] & 0xFF, 0x14D);
				}
				s |= v << (8 * r);
			}
			sbox[k - 1 - i] = s;
		}
		int[] subKeys = new int[40];
		for (int i = 0; i < 20; i++) {
			int a = h(2 * i * 0x01010101, even);
			int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd), 8);
			subKeys[2 * i] = a + b;
			subKeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
		}
		return new int[][] { subKeys, sbox };
	}

	private static int word(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private static void putWord(int v, byte[] b, int off) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >>> 8);
		b[off + 2] = (byte) (v >>> 16);
		b[off + 3] = (byte) (v >>> 24);
	}

	/**
	 * Encrypts the 16-byte block in place.
	 */
	static void encrypt(byte[] block, int[] subKeys, int[] sbox) {
		int r0 = word(block, 0) ^ subKeys[0], r1 = word(block, 4) ^ subKeys[1];
		int r2 = word(block, 8) ^ subKeys[2], r3 = word(block, 12) ^ subKeys[3];
		for (int round = 0; round < 16; round++) {
			int t0 = h(r0, sbox), t1 = h(Integer.rotateLeft(r1, 8), sbox);
			int f0 = t0 + t1 + subKeys[2 * round + 8];
			int f1 = t0 + 2 * t1 + subKeys[2 * round + 9];
			int n2 = Integer.rotateRight(r2 ^ f0, 1);
			int n3 = Integer.rotateLeft(r3, 1) ^ f1;
			r2 = r0;
			r3 = r1;
			r0 = n2;
			r1 = n3;
		}
		putWord(r2 ^ subKeys[4], block, 0);
		putWord(r3 ^ subKeys[5], block, 4);
		putWord(r0 ^ subKeys[6], block, 8);
		putWord(r1 ^ subKeys[7], block, 12);
	}

	/**
	 * Decrypts the 16-byte block in place.
	 */
	static void decrypt(byte[] block, int[] subKeys, int[] sbox) {
		int r2 = word(block, 0) ^ subKeys[4], r3 = word(block, 4) ^ subKeys[5];
		int r0 = word(block, 8) ^ subKeys[6], r1 = word(block, 12) ^ subKeys[7];
		for (int round = 15; round >= 0; round--) {
			int n2 = r0, n3 = r1;
			r0 = r2;
			r1 = r3;
			int t0 = h(r0, sbox), t1 = h(Integer.rotateLeft(r1, 8), sbox);
			int f0 = t0 + t1 + subKeys[2 * round + 8];
			int f1 = t0 + 2 * t1 + subKeys[2 * round + 9];
			r2 = Integer.rotateLeft(n2, 1) ^ f0;
			r3 = Integer.rotateRight(n3 ^ f1, 1);
		}
		putWord(r0 ^ subKeys[0], block, 0);
		putWord(r1 ^ subKeys[1], block, 4);
		putWord(r2 ^ subKeys[2], block, 8);
		putWord(r3 ^ subKeys[3], block, 12);
	}

	/**
	 * The encrypting modes of BlockCipherMode on the Twofish block step.
	 */
	static class Encryptor extends BlockCipherMode {
		private final int[][] expanded;

		Encryptor(byte[] key, byte[] initVector, int cipherMode, int paddingMode, int feedbackSize) {
			super(initVector, 16, 16, cipherMode, paddingMode, feedbackSize);
			expanded = expandKey(key);
			keyInitialized = true;
			ivInitialized = true;
		}

		@Override
		protected void encryptBlock() throws Exception {
			TwofishCipher.encrypt(feedbackBuffer, expanded[0], expanded[1]);
		}
	}

	/**
	 * The decrypting modes of CipherModeBase on the Twofish block step; the feedback and counter
	 * modes run the cipher forward.
	 */
	static class Decryptor extends CipherModeBase {
		private final int[][] expanded;
		private final boolean forward;

		Decryptor(byte[] key, byte[] initVector, int cipherMode, int paddingMode, int feedbackSize) {
			super(initVector, 16, 16, cipherMode, paddingMode, feedbackSize);
			expanded = expandKey(key);
			forward = cipherMode == 3 || cipherMode == 4 || cipherMode == 6 || cipherMode == 8 || cipherMode == 9;
			keyInitialized = true;
			ivInitialized = true;
		}

		@Override
		protected void encryptBlock() throws Exception {
			if (forward) {
				TwofishCipher.encrypt(feedbackBuffer, expanded[0], expanded[1]);
			} else {
				TwofishCipher.decrypt(feedbackBuffer, expanded[0], expanded[1]);
			}
		}
	}
}
