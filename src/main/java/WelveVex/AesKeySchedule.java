package WelveVex;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * Key schedule and block transform of CAST-128 (CAST5, RFC 2144), under the name its callers
 * (KeyedBlockStream2, RcBlockMode) use: 8-byte blocks, 40 to 128-bit keys, 16 masking subkeys
 * (Km) and 16 rotation subkeys (Kr), 12 rounds for keys of 80 bits or less and 16 otherwise.
 * The key schedule, the S-boxes and the round functions are those of the CAST5 engine of
 * Bouncy Castle (org.bouncycastle:bcprov-jdk18on); the platform has no CAST5.
 */
class AesKeySchedule extends CAST5Engine {
	/** Used for its round functions only, which depend on nothing but the S-boxes. */
	private static final AesKeySchedule rounds = new AesKeySchedule();

	private AesKeySchedule() {
	}

	/**
	 * Expands the key into the 16 masking subkeys and the 16 rotation subkeys and returns the
	 * number of rounds.
	 */
	static int expandKey(byte[] key, int[] maskKeys, byte[] rotateKeys) {
		AesKeySchedule schedule = new AesKeySchedule();
		schedule.setKey(key);
		for (int i = 0; i < 16; i++) {
			maskKeys[i] = schedule._Km[i + 1];
			rotateKeys[i] = (byte) schedule._Kr[i + 1];
		}
		return key.length <= 10 ? RED_ROUNDS : MAX_ROUNDS;
	}

	/**
	 * Encrypts the first 8 bytes of the block in place.
	 */
	static void encrypt(byte[] block, int[] maskKeys, byte[] rotateKeys, int roundCount) {
		int left = word(block, 0);
		int right = word(block, 4);
		for (int i = 1; i <= roundCount; i++) {
			int next = left ^ round(i, right, maskKeys[i - 1], rotateKeys[i - 1] & 0x1F);
			left = right;
			right = next;
		}
		put(block, 0, right);
		put(block, 4, left);
	}

	/**
	 * Decrypts the first 8 bytes of the block in place: the rounds of encrypt in reverse order.
	 */
	static void decrypt(byte[] block, int[] maskKeys, byte[] rotateKeys, int roundCount) {
		int left = word(block, 0);
		int right = word(block, 4);
		for (int i = roundCount; i >= 1; i--) {
			int next = left ^ round(i, right, maskKeys[i - 1], rotateKeys[i - 1] & 0x1F);
			left = right;
			right = next;
		}
		put(block, 0, right);
		put(block, 4, left);
	}

	/**
	 * Encrypts the first 8 bytes of the block in place, as encrypt.
	 */
	static void encryptBlock(byte[] block, int[] maskKeys, byte[] rotateKeys, int roundCount) {
		encrypt(block, maskKeys, rotateKeys, roundCount);
	}

	/**
	 * Round i (from 1) uses the functions f1, f2 and f3 in turn.
	 */
	private static int round(int i, int data, int maskKey, int rotateKey) {
		switch (i % 3) {
			case 1:
				return rounds.F1(data, maskKey, rotateKey);
			case 2:
				return rounds.F2(data, maskKey, rotateKey);
			default:
				return rounds.F3(data, maskKey, rotateKey);
		}
	}

	private static int word(byte[] b, int off) {
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
	}

	private static void put(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
