package WelveVex;

import java.math.BigInteger;

/**
 * Blowfish on 8-byte blocks: the key schedule fills the 18 subkeys and the four S-boxes, and the
 * block functions run the 16 rounds. The initial subkeys and S-boxes are the hexadecimal digits
 * of the fractional part of pi, as the cipher defines them; they are computed once (Machin's
 * formula), when the first key is expanded.
 */
class BlowfishCore {
	private static int[] piWords = null;

	/**
	 * The first 1042 32-bit words of the fractional part of pi.
	 */
	private static synchronized int[] piWords() {
		if (piWords == null) {
			int count = 18 + 4 * 256;
			int scale = 32 * count + 64;
			BigInteger pi = arctanInverse(5, scale).shiftLeft(4).subtract(arctanInverse(239, scale).shiftLeft(2));
			BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(scale)).shiftRight(64);
			int[] words = new int[count];
			for (int i = 0; i < count; i++) {
				words[i] = fraction.shiftRight(32 * (count - 1 - i)).intValue();
			}
			piWords = words;
		}
		return piWords;
	}

	/**
	 * arctan(1/x) scaled by 2^scale.
	 */
	private static BigInteger arctanInverse(int x, int scale) {
		BigInteger power = BigInteger.ONE.shiftLeft(scale).divide(BigInteger.valueOf(x));
		BigInteger sum = power;
		BigInteger x2 = BigInteger.valueOf((long) x * x);
		for (int k = 1; power.signum() != 0; k++) {
			power = power.divide(x2);
			BigInteger term = power.divide(BigInteger.valueOf(2L * k + 1));
			sum = (k & 1) != 0 ? sum.subtract(term) : sum.add(term);
		}
		return sum;
	}

	/**
	 * Expands the key (4 to 56 bytes) into the 18 subkeys and the four 256-word S-boxes.
	 */
	static void expandKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		int[] pi = piWords();
		System.arraycopy(pi, 0, p, 0, 18);
		System.arraycopy(pi, 18, s0, 0, 256);
		System.arraycopy(pi, 18 + 256, s1, 0, 256);
		System.arraycopy(pi, 18 + 512, s2, 0, 256);
		System.arraycopy(pi, 18 + 768, s3, 0, 256);
		int pos = 0;
		for (int i = 0; i < 18; i++) {
			int data = 0;
			for (int j = 0; j < 4; j++) {
				data = (data << 8) | (key[pos] & 0xFF);
				pos = (pos + 1) % key.length;
			}
			p[i] ^= data;
		}
		byte[] block = new byte[8];
		int[][] boxes = { s0, s1, s2, s3 };
		for (int i = 0; i < 18; i += 2) {
			encrypt(block, p, s0, s1, s2, s3);
			p[i] = word(block, 0);
			p[i + 1] = word(block, 4);
		}
		for (int[] box : boxes) {
			for (int i = 0; i < 256; i += 2) {
				encrypt(block, p, s0, s1, s2, s3);
				box[i] = word(block, 0);
				box[i + 1] = word(block, 4);
			}
		}
	}

	private static int f(int x, int[] s0, int[] s1, int[] s2, int[] s3) {
		return ((s0[x >>> 24] + s1[(x >>> 16) & 0xFF]) ^ s2[(x >>> 8) & 0xFF]) + s3[x & 0xFF];
	}

	private static int word(byte[] b, int off) {
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
	}

	private static void putWord(int v, byte[] b, int off) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	/**
	 * Encrypts the 8-byte block in place.
	 */
	static void encrypt(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		int l = word(block, 0), r = word(block, 4);
		for (int i = 0; i < 16; i++) {
			l ^= p[i];
			r ^= f(l, s0, s1, s2, s3);
			int t = l;
			l = r;
			r = t;
		}
		int t = l;
		l = r;
		r = t;
		r ^= p[16];
		l ^= p[17];
		putWord(l, block, 0);
		putWord(r, block, 4);
	}

	/**
	 * Decrypts the 8-byte block in place.
	 */
	static void decrypt(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		int l = word(block, 0), r = word(block, 4);
		for (int i = 17; i > 1; i--) {
			l ^= p[i];
			r ^= f(l, s0, s1, s2, s3);
			int t = l;
			l = r;
			r = t;
		}
		int t = l;
		l = r;
		r = t;
		r ^= p[1];
		l ^= p[0];
		putWord(l, block, 0);
		putWord(r, block, 4);
	}
}
