package WelveVex;

/**
 * ChaCha20 keystream (RFC 8439, and the original 64-bit nonce form): init takes the 256-bit key
 * (a 128-bit key is used twice), the nonce and the starting block counter. A 96-bit nonce takes a
 * 32-bit counter (RFC 8439); a 64-bit nonce takes a 64-bit counter, as SSH uses it. crypt and
 * expand XOR data in place with the next keystream bytes, continuing across calls.
 */
class ChaCha20Keystream {
	private final int[] input = new int[16];
	private final int[] x = new int[16];
	private final byte[] keystream = new byte[64];
	private int used = 64;
	private long initialCounter = 0;
	private boolean longNonce = false;

	public ChaCha20Keystream() {
	}

	/**
	 * Sets the key, the nonce (8 or 12 bytes; a longer one is cut to 12) and the block counter.
	 */
	public void init(byte[] key, byte[] nonce, long counter) {
		int[] sigma = key.length >= 32 ? new int[] { 0x61707865, 0x3320646e, 0x79622d32, 0x6b206574 }
			: new int[] { 0x61707865, 0x3120646e, 0x79622d36, 0x6b206574 };
		System.arraycopy(sigma, 0, input, 0, 4);
		int keyOff2 = key.length >= 32 ? 16 : 0;
		for (int i = 0; i < 4; i++) {
			input[4 + i] = word(key, 4 * i);
			input[8 + i] = word(key, keyOff2 + 4 * i);
		}
		longNonce = nonce.length >= 12;
		if (longNonce) {
			input[13] = word(nonce, 0);
			input[14] = word(nonce, 4);
			input[15] = word(nonce, 8);
		} else {
			byte[] n = new byte[8];
			System.arraycopy(nonce, 0, n, 0, Math.min(8, nonce.length));
			input[14] = word(n, 0);
			input[15] = word(n, 4);
		}
		initialCounter = counter;
		setCounter(counter);
	}

	/**
	 * Restarts the keystream at the counter given to init.
	 */
	public void reset() {
		setCounter(initialCounter);
	}

	private void setCounter(long counter) {
		input[12] = (int) counter;
		if (!longNonce) {
			input[13] = (int) (counter >>> 32);
		}
		used = 64;
	}

	/**
	 * XORs the data in place with the next keystream bytes.
	 */
	public void crypt(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			if (used == 64) {
				nextBlock();
			}
			data[i] ^= keystream[used++];
		}
	}

	/**
	 * XORs the buffer in place with the next keystream bytes, as crypt.
	 */
	public void expand(byte[] buffer) {
		crypt(buffer);
	}

	private static int word(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private void nextBlock() {
		System.arraycopy(input, 0, x, 0, 16);
		for (int i = 0; i < 10; i++) {
			quarter(0, 4, 8, 12);
			quarter(1, 5, 9, 13);
			quarter(2, 6, 10, 14);
			quarter(3, 7, 11, 15);
			quarter(0, 5, 10, 15);
			quarter(1, 6, 11, 12);
			quarter(2, 7, 8, 13);
			quarter(3, 4, 9, 14);
		}
		for (int i = 0; i < 16; i++) {
			int v = x[i] + input[i];
			keystream[4 * i] = (byte) v;
			keystream[4 * i + 1] = (byte) (v >>> 8);
			keystream[4 * i + 2] = (byte) (v >>> 16);
			keystream[4 * i + 3] = (byte) (v >>> 24);
		}
		if (++input[12] == 0 && !longNonce) {
			input[13]++;
		}
		used = 0;
	}

	private void quarter(int a, int b, int c, int d) {
		x[a] += x[b];
		x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
		x[c] += x[d];
		x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
		x[a] += x[b];
		x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
		x[c] += x[d];
		x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
	}
}
