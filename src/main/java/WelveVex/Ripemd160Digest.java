package WelveVex;

/**
 * RIPEMD-160: 160-bit digest over 64-byte blocks, little-endian words, two parallel lines of five
 * rounds. The platform has no RIPEMD-160, so the rounds are here.
 */
class Ripemd160Digest extends AbstractDigest {
	private static final byte[] R = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
		7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 2, 14, 11, 8,
		3, 10, 14, 4, 9, 15, 8, 1, 2, 7, 0, 6, 13, 11, 5, 12,
		1, 9, 11, 10, 0, 8, 12, 4, 13, 3, 7, 15, 14, 5, 6, 2,
		4, 0, 5, 9, 7, 12, 2, 10, 14, 1, 3, 8, 11, 6, 15, 13 };
	private static final byte[] RP = {
		5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3, 12,
		6, 11, 3, 7, 0, 13, 5, 10, 14, 15, 8, 12, 4, 9, 1, 2,
		15, 5, 1, 3, 7, 14, 6, 9, 11, 8, 12, 2, 10, 0, 4, 13,
		8, 6, 4, 1, 3, 11, 15, 0, 5, 12, 2, 13, 9, 7, 10, 14,
		12, 15, 10, 4, 1, 5, 8, 7, 6, 2, 13, 14, 0, 3, 9, 11 };
	private static final byte[] S = {
		11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 14, 15, 6, 7, 9, 8,
		7, 6, 8, 13, 11, 9, 7, 15, 7, 12, 15, 9, 11, 7, 13, 12,
		11, 13, 6, 7, 14, 9, 13, 15, 14, 8, 13, 6, 5, 12, 7, 5,
		11, 12, 14, 15, 14, 15, 9, 8, 9, 14, 5, 6, 8, 6, 5, 12,
		9, 15, 5, 11, 6, 8, 13, 12, 5, 12, 13, 14, 11, 8, 5, 6 };
	private static final byte[] SP = {
		8, 9, 9, 11, 13, 15, 15, 5, 7, 7, 8, 11, 14, 14, 12, 6,
		9, 13, 15, 7, 12, 8, 9, 11, 7, 7, 12, 7, 6, 15, 13, 11,
		9, 7, 15, 11, 8, 6, 6, 14, 12, 13, 5, 14, 13, 13, 7, 5,
		15, 5, 8, 11, 14, 14, 6, 14, 6, 9, 12, 9, 12, 5, 15, 8,
		8, 5, 12, 9, 12, 5, 14, 6, 8, 13, 6, 5, 15, 13, 11, 11 };
	private static final int[] K = { 0x00000000, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xa953fd4e };
	private static final int[] KP = { 0x50a28be6, 0x5c4dd124, 0x6d703ef3, 0x7a6d76e9, 0x00000000 };

	private final int[] state = new int[5];
	private final int[] x = new int[16];
	private final byte[] buffer = new byte[64];
	private int bufferPos = 0;
	private long byteCount = 0;

	public Ripemd160Digest() {
		digestSize = 160;
		reset();
	}

	/**
	 * A copy in the same state, which goes on hashing on its own.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Ripemd160Digest copy = new Ripemd160Digest();
		System.arraycopy(state, 0, copy.state, 0, state.length);
		System.arraycopy(buffer, 0, copy.buffer, 0, buffer.length);
		copy.bufferPos = bufferPos;
		copy.byteCount = byteCount;
		return copy;
	}

	@Override
	public void reset() {
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		state[4] = 0xc3d2e1f0;
		bufferPos = 0;
		byteCount = 0;
	}

	@Override
	protected void update(byte[] src, int off, int len) {
		byteCount += len;
		bufferPos = absorb(buffer, bufferPos, src, off, len, this::processBlock);
	}

	@Override
	protected byte[] finalizeDigest() {
		byte[] pad = padding(byteCount, bufferPos);
		update(pad, 0, pad.length);
		byte[] out = littleEndian(state);
		reset();
		return out;
	}

	/**
	 * Copies the data into the 64-byte buffer, handing each full block to processBlock; returns
	 * the new buffer position. Md4Digest buffers the same way.
	 */
	static int absorb(byte[] buffer, int bufferPos, byte[] src, int off, int len, Runnable processBlock) {
		while (len > 0) {
			int n = Math.min(64 - bufferPos, len);
			System.arraycopy(src, off, buffer, bufferPos, n);
			bufferPos += n;
			off += n;
			len -= n;
			if (bufferPos == 64) {
				processBlock.run();
				bufferPos = 0;
			}
		}
		return bufferPos;
	}

	/**
	 * The final padding: 0x80, zeros up to 56 bytes mod 64, and the bit count, little-endian.
	 */
	static byte[] padding(long byteCount, int bufferPos) {
		long bits = byteCount << 3;
		byte[] pad = new byte[(bufferPos < 56 ? 56 : 120) - bufferPos + 8];
		pad[0] = (byte) 0x80;
		for (int i = 0; i < 8; i++) {
			pad[pad.length - 8 + i] = (byte) (bits >>> (8 * i));
		}
		return pad;
	}

	/**
	 * The 64-byte block as 16 little-endian words, and the state words back as bytes.
	 */
	static void readWords(byte[] buffer, int[] x) {
		for (int i = 0; i < 16; i++) {
			x[i] = (buffer[i * 4] & 0xFF) | (buffer[i * 4 + 1] & 0xFF) << 8 | (buffer[i * 4 + 2] & 0xFF) << 16
				| (buffer[i * 4 + 3] & 0xFF) << 24;
		}
	}

	static byte[] littleEndian(int[] state) {
		byte[] out = new byte[state.length * 4];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (state[i >> 2] >>> (8 * (i & 3)));
		}
		return out;
	}

	/**
	 * The round function of step j (0 to 79).
	 */
	private static int f(int j, int b, int c, int d) {
		switch (j >> 4) {
			case 0:
				return b ^ c ^ d;
			case 1:
				return (b & c) | (~b & d);
			case 2:
				return (b | ~c) ^ d;
			case 3:
				return (b & d) | (c & ~d);
			default:
				return b ^ (c | ~d);
		}
	}

	private void processBlock() {
		readWords(buffer, x);
		int a = state[0], b = state[1], c = state[2], d = state[3], e = state[4];
		int ap = a, bp = b, cp = c, dp = d, ep = e;
		for (int j = 0; j < 80; j++) {
			int t = Integer.rotateLeft(a + f(j, b, c, d) + x[R[j]] + K[j >> 4], S[j]) + e;
			a = e;
			e = d;
			d = Integer.rotateLeft(c, 10);
			c = b;
			b = t;
			t = Integer.rotateLeft(ap + f(79 - j, bp, cp, dp) + x[RP[j]] + KP[j >> 4], SP[j]) + ep;
			ap = ep;
			ep = dp;
			dp = Integer.rotateLeft(cp, 10);
			cp = bp;
			bp = t;
		}
		int t = state[1] + c + dp;
		state[1] = state[2] + d + ep;
		state[2] = state[3] + e + ap;
		state[3] = state[4] + a + bp;
		state[4] = state[0] + b + cp;
		state[0] = t;
	}
}
