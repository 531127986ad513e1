package WelveVex;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * A non-negative multi-precision integer used by the elliptic-curve code. The static helpers
 * write their result into an output element given by the caller; size is the number of 32-bit
 * words in use, so a zero value has size 0.
 */
public class FieldElement {
	private static final SecureRandom random = new SecureRandom();

	BigInteger value = BigInteger.ZERO;

	/**
	 * Number of 32-bit words the value takes; 0 for zero.
	 */
	public int size = 0;

	public FieldElement() {
	}

	void set(BigInteger v) {
		value = v;
		size = (v.bitLength() + 31) >>> 5;
	}

	/**
	 * Reads len unsigned big-endian bytes from data at offset into out.
	 */
	public static void fromBytes(byte[] data, int offset, int len, FieldElement out) {
		if (len <= 0) {
			out.set(BigInteger.ZERO);
			return;
		}
		byte[] mag = new byte[len];
		System.arraycopy(data, offset, mag, 0, len);
		out.set(new BigInteger(1, mag));
	}

	public static int bitLength(FieldElement a) {
		return a.value.bitLength();
	}

	public static boolean isZero(FieldElement a) {
		return a.value.signum() == 0;
	}

	/**
	 * dst takes the value of src.
	 */
	public static void copy(FieldElement dst, FieldElement src) {
		dst.set(src.value);
	}

	public static boolean isAtLeast(FieldElement a, FieldElement b) {
		return a.value.compareTo(b.value) >= 0;
	}

	public static boolean greaterThan(FieldElement a, FieldElement b) {
		return a.value.compareTo(b.value) > 0;
	}

	public static boolean equalsValue(FieldElement a, FieldElement b) {
		return a.value.equals(b.value);
	}

	/**
	 * Reduces a by the modulus m: out = a mod m.
	 */
	public static void mod(FieldElement a, FieldElement m, FieldElement out) {
		out.set(a.value.mod(m.value));
	}

	/**
	 * Takes m away from a as often as it fits, leaving the remainder: out = a mod m.
	 */
	public static void subtract(FieldElement a, FieldElement m, FieldElement out) {
		out.set(a.value.mod(m.value));
	}

	public static void add(FieldElement a, FieldElement b, FieldElement out) {
		out.set(a.value.add(b.value));
	}

	public static void addInt(FieldElement a, int n, FieldElement out) {
		out.set(a.value.add(BigInteger.valueOf(n)));
	}

	/**
	 * Plain product without reduction: out = a * b.
	 */
	public static void multiplyMod(FieldElement a, FieldElement b, FieldElement out) {
		out.set(a.value.multiply(b.value));
	}

	/**
	 * Modular inverse: out = a^-1 mod m. tmp is working space and ends holding a mod m.
	 */
	public static void divideMod(FieldElement a, FieldElement m, FieldElement tmp, FieldElement out) {
		tmp.set(a.value.mod(m.value));
		out.set(tmp.value.modInverse(m.value));
	}

	public static void shiftRight(FieldElement a, int bits) {
		a.set(a.value.shiftRight(bits));
	}

	/**
	 * Fills a with a random value of the given number of 32-bit words.
	 */
	public static void setRandom(FieldElement a, int words) {
		a.set(new BigInteger(words * 32, random));
	}
}
