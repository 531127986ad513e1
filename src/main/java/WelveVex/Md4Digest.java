package WelveVex;

/**
 * MD4 (RFC 1320): 128-bit digest over 64-byte blocks, little-endian words. The platform has no
 * public MD4, so the rounds are here.
 */
class Md4Digest extends AbstractDigest {
	private final int[] state = new int[4];
	private final int[] x = new int[16];
	private final byte[] buffer = new byte[64];
	private int bufferPos = 0;
	private long byteCount = 0;

	public Md4Digest() {
		digestSize = 128;
		reset();
	}

	@Override
	public void reset() {
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		bufferPos = 0;
		byteCount = 0;
	}

	// the buffering, padding and byte order of Ripemd160Digest
	@Override
	protected void update(byte[] src, int off, int len) {
		byteCount += len;
		bufferPos = Ripemd160Digest.absorb(buffer, bufferPos, src, off, len, this::processBlock);
	}

	@Override
	protected byte[] finalizeDigest() {
		byte[] pad = Ripemd160Digest.padding(byteCount, bufferPos);
		update(pad, 0, pad.length);
		byte[] out = Ripemd160Digest.littleEndian(state);
		reset();
		return out;
	}

	private void processBlock() {
		Ripemd160Digest.readWords(buffer, x);
		int a = state[0], b = state[1], c = state[2], d = state[3];
		// round 1: F(x, y, z) = (x & y) | (~x & z)
		for (int i = 0; i < 16; i += 4) {
			a = Integer.rotateLeft(a + ((b & c) | (~b & d)) + x[i], 3);
			d = Integer.rotateLeft(d + ((a & b) | (~a & c)) + x[i + 1], 7);
			c = Integer.rotateLeft(c + ((d & a) | (~d & b)) + x[i + 2], 11);
			b = Integer.rotateLeft(b + ((c & d) | (~c & a)) + x[i + 3], 19);
		}
		// round 2: G(x, y, z) = (x & y) | (x & z) | (y & z), words by column
		for (int i = 0; i < 4; i++) {
			a = Integer.rotateLeft(a + ((b & c) | (b & d) | (c & d)) + x[i] + 0x5a827999, 3);
			d = Integer.rotateLeft(d + ((a & b) | (a & c) | (b & c)) + x[i + 4] + 0x5a827999, 5);
			c = Integer.rotateLeft(c + ((d & a) | (d & b) | (a & b)) + x[i + 8] + 0x5a827999, 9);
			b = Integer.rotateLeft(b + ((c & d) | (c & a) | (d & a)) + x[i + 12] + 0x5a827999, 13);
		}
		// round 3: H(x, y, z) = x ^ y ^ z, words in bit-reversed order
		int[] order = { 0, 2, 1, 3 };
		for (int k = 0; k < 4; k++) {
			int i = order[k];
			a = Integer.rotateLeft(a + (b ^ c ^ d) + x[i] + 0x6ed9eba1, 3);
			d = Integer.rotateLeft(d + (a ^ b ^ c) + x[i + 8] + 0x6ed9eba1, 9);
			c = Integer.rotateLeft(c + (d ^ a ^ b) + x[i + 4] + 0x6ed9eba1, 11);
			b = Integer.rotateLeft(b + (c ^ d ^ a) + x[i + 12] + 0x6ed9eba1, 15);
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
}
