package WelveVex;

/**
 * BLAKE2b (RFC 7693), unkeyed, with an output of 1 to 64 bytes (64 by default). update feeds data
 * and passes it through as encodeBlock does; updateFinal feeds the last data and completes the
 * digest, which getDigest then returns.
 */
class Blake2bHash extends AbstractDigest {
	private static final long[] IV = {
		0x6a09e667f3bcc908L, 0xbb67ae8584caa73bL, 0x3c6ef372fe94f82bL, 0xa54ff53a5f1d36f1L,
		0x510e527fade682d1L, 0x9b05688c2b3e6c1fL, 0x1f83d9abfb41bd6bL, 0x5be0cd19137e2179L };

	private static final byte[][] SIGMA = {
		{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 },
		{ 14, 10, 4, 8, 9, 15, 13, 6, 1, 12, 0, 2, 11, 7, 5, 3 },
		{ 11, 8, 12, 0, 5, 2, 15, 13, 10, 14, 3, 6, 7, 1, 9, 4 },
		{ 7, 9, 3, 1, 13, 12, 11, 14, 2, 6, 5, 10, 4, 0, 15, 8 },
		{ 9, 0, 5, 7, 2, 4, 10, 15, 14, 1, 11, 12, 6, 8, 3, 13 },
		{ 2, 12, 6, 10, 0, 11, 8, 3, 4, 13, 7, 5, 15, 14, 1, 9 },
		{ 12, 5, 1, 15, 14, 13, 4, 10, 0, 7, 6, 3, 9, 2, 8, 11 },
		{ 13, 11, 7, 14, 12, 1, 3, 9, 5, 0, 15, 4, 8, 6, 2, 10 },
		{ 6, 15, 14, 9, 11, 3, 0, 8, 12, 2, 13, 7, 1, 4, 10, 5 },
		{ 10, 2, 8, 4, 7, 6, 1, 5, 15, 11, 9, 14, 3, 12, 13, 0 },
		{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 },
		{ 14, 10, 4, 8, 9, 15, 13, 6, 1, 12, 0, 2, 11, 7, 5, 3 } };

	private final long[] h = new long[8];
	private final long[] v = new long[16];
	private final long[] m = new long[16];
	private final byte[] buffer = new byte[128];
	private int bufferPos = 0;
	/** The number of bytes compressed so far, as a 128-bit counter. */
	private long counterLow = 0;
	private long counterHigh = 0;
	private int outputLength = 64;

	public Blake2bHash() {
		digestSize = 512;
		reset();
	}

	/**
	 * Sets the output length in bytes (1 to 64) and starts a new digest.
	 */
	public void setOutputLength(int length) throws ProviderException {
		if (length < 1 || length > 64) {
			throw new ProviderException("BLAKE2b output length must be 1 to 64 bytes.");
		}
		outputLength = length;
		digestSize = length * 8;
		reset();
	}

	@Override
	public void reset() {
		System.arraycopy(IV, 0, h, 0, 8);
		h[0] ^= 0x01010000L ^ outputLength;
		bufferPos = 0;
		counterLow = 0;
		counterHigh = 0;
		java.util.Arrays.fill(buffer, (byte) 0);
	}

	/**
	 * Feeds data and copies it to dest when one is given, as encodeBlock.
	 */
	public int update(byte[] src, int off, int len, byte[] dest, int destOff) {
		update(src, off, len);
		if (dest != null) {
			System.arraycopy(src, off, dest, destOff, len);
		}
		return len;
	}

	/**
	 * Feeds the last data and completes the digest, which getDigest then returns, as decodeBlock.
	 */
	public byte[] updateFinal(byte[] src, int off, int len) {
		update(src, off, len);
		digestBytes = finalizeDigest();
		byte[] out = new byte[len];
		System.arraycopy(src, off, out, 0, len);
		return out;
	}

	@Override
	protected void update(byte[] src, int off, int len) {
		while (len > 0) {
			// The last block is compressed with the final flag, so a full buffer is compressed
			// only when more data follows.
			if (bufferPos == 128) {
				count(128);
				compress(buffer, 0, false);
				bufferPos = 0;
			}
			int n = Math.min(128 - bufferPos, len);
			System.arraycopy(src, off, buffer, bufferPos, n);
			bufferPos += n;
			off += n;
			len -= n;
		}
	}

	@Override
	protected byte[] finalizeDigest() {
		count(bufferPos);
		java.util.Arrays.fill(buffer, bufferPos, 128, (byte) 0);
		compress(buffer, 0, true);
		byte[] out = new byte[outputLength];
		for (int i = 0; i < outputLength; i++) {
			out[i] = (byte) (h[i >> 3] >>> (8 * (i & 7)));
		}
		reset();
		return out;
	}

	private void count(int n) {
		long before = counterLow;
		counterLow += n;
		if (Long.compareUnsigned(counterLow, before) < 0) {
			counterHigh++;
		}
	}

	private void compress(byte[] block, int off, boolean last) {
		for (int i = 0; i < 16; i++) {
			long w = 0;
			for (int b = 7; b >= 0; b--) {
				w = (w << 8) | (block[off + i * 8 + b] & 0xFFL);
			}
			m[i] = w;
		}
		System.arraycopy(h, 0, v, 0, 8);
		System.arraycopy(IV, 0, v, 8, 8);
		v[12] ^= counterLow;
		v[13] ^= counterHigh;
		if (last) {
			v[14] = ~v[14];
		}
		for (int r = 0; r < 12; r++) {
			byte[] s = SIGMA[r];
			mix(0, 4, 8, 12, m[s[0]], m[s[1]]);
			mix(1, 5, 9, 13, m[s[2]], m[s[3]]);
			mix(2, 6, 10, 14, m[s[4]], m[s[5]]);
			mix(3, 7, 11, 15, m[s[6]], m[s[7]]);
			mix(0, 5, 10, 15, m[s[8]], m[s[9]]);
			mix(1, 6, 11, 12, m[s[10]], m[s[11]]);
			mix(2, 7, 8, 13, m[s[12]], m[s[13]]);
			mix(3, 4, 9, 14, m[s[14]], m[s[15]]);
		}
		for (int i = 0; i < 8; i++) {
			h[i] ^= v[i] ^ v[i + 8];
		}
	}

	private void mix(int a, int b, int c, int d, long x, long y) {
		v[a] = v[a] + v[b] + x;
		v[d] = Long.rotateRight(v[d] ^ v[a], 32);
		v[c] = v[c] + v[d];
		v[b] = Long.rotateRight(v[b] ^ v[c], 24);
		v[a] = v[a] + v[b] + y;
		v[d] = Long.rotateRight(v[d] ^ v[a], 16);
		v[c] = v[c] + v[d];
		v[b] = Long.rotateRight(v[b] ^ v[c], 63);
	}
}
