package WelveVex;

/**
 * RC4 keystream: setKey runs the key schedule and write fills an array with the next keystream
 * bytes. Used as a random generator without setKey, it keys itself with 32 bytes from the secure
 * random source (CryptoUtil2.randomBytes) on the first write and drops the first 3072 keystream
 * bytes, as the early RC4 output is biased.
 */
class Rc4Cipher extends ByteSink10 {
	private int[] sbox = null;
	private int x = 0;
	private int y = 0;

	public Rc4Cipher() {
	}

	/**
	 * Runs the RC4 key schedule on the key and restarts the keystream.
	 */
	public synchronized void setKey(byte[] key) {
		int[] state = new int[256];
		for (int i = 0; i < 256; i++) {
			state[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + state[i] + (key[i % key.length] & 0xFF)) & 0xFF;
			int t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
		sbox = state;
		x = 0;
		y = 0;
	}

	/**
	 * The current state table, or null before the cipher is keyed.
	 */
	public int[] getSbox() {
		return sbox;
	}

	/**
	 * Fills the array with the next keystream bytes.
	 */
	@Override
	public synchronized void write(byte[] bytes) {
		if (sbox == null) {
			setKey(CryptoUtil2.randomBytes(32));
			write(new byte[3072]);
		}
		for (int n = 0; n < bytes.length; n++) {
			x = (x + 1) & 0xFF;
			y = (y + sbox[x]) & 0xFF;
			int t = sbox[x];
			sbox[x] = sbox[y];
			sbox[y] = t;
			bytes[n] = (byte) sbox[(sbox[x] + sbox[y]) & 0xFF];
		}
	}

	/**
	 * Encrypts (or decrypts) the data in place: XORs it with the next keystream bytes.
	 */
	public void crypt(byte[] data) {
		byte[] keystream = new byte[data.length];
		write(keystream);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= keystream[i];
		}
	}

	/**
	 * The data XORed with the RC4 keystream of the key (RC4 decrypts as it encrypts).
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		Rc4Cipher cipher = new Rc4Cipher();
		cipher.setKey(key);
		byte[] out = data.clone();
		cipher.crypt(out);
		return out;
	}
}
