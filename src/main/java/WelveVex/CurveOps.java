package WelveVex;

import java.math.BigInteger;

/**
 * Affine point arithmetic for short Weierstrass curves over a prime field
 * (y^2 = x^3 + ax + b mod p) and over a binary field (y^2 + xy = x^3 + ax^2 + b, the modulus being
 * the reduction polynomial). The point at infinity is held as (0, 0), so its x has size 0.
 * fieldInfo is the field degree in bits (CurveParams.fieldInfo).
 */
public class CurveOps {

	/**
	 * Unsigned big-endian bytes of a, left-padded with zeros to len; a longer value keeps its
	 * low len bytes.
	 */
	public static byte[] toBytes(FieldElement a, int len) {
		byte[] mag = a.value.toByteArray();
		byte[] result = new byte[len];
		int n = Math.min(mag.length, len);
		System.arraycopy(mag, mag.length - n, result, len - n, n);
		return result;
	}

	/**
	 * -1, 0 or 1 as a is below, equal to or above b.
	 */
	public static int comparePrime(FieldElement a, FieldElement b, FieldElement p) {
		return Integer.signum(a.value.compareTo(b.value));
	}

	/**
	 * As comparePrime; against the reduction polynomial itself an element is below it when its
	 * degree is lower.
	 */
	public static int compareBinary(FieldElement a, FieldElement b, FieldElement f) {
		if (b.value.equals(f.value) && !a.value.equals(f.value)) {
			return a.value.bitLength() < f.value.bitLength() ? -1 : 1;
		}
		return Integer.signum(a.value.compareTo(b.value));
	}

	public static boolean isOnCurvePrime(FieldElement x, FieldElement y, FieldElement a, FieldElement b,
			FieldElement p, int fieldInfo) {
		BigInteger m = p.value;
		BigInteger lhs = y.value.multiply(y.value).mod(m);
		BigInteger rhs = x.value.pow(3).add(a.value.multiply(x.value)).add(b.value).mod(m);
		return lhs.equals(rhs);
	}

	public static boolean isOnCurveBinary(FieldElement x, FieldElement y, FieldElement a, FieldElement b,
			FieldElement f, int fieldInfo) {
		BigInteger m = f.value;
		BigInteger xv = x.value, yv = y.value;
		BigInteger lhs = gfMul(yv, yv, m).xor(gfMul(xv, yv, m));
		BigInteger x2 = gfMul(xv, xv, m);
		BigInteger rhs = gfMul(x2, xv, m).xor(gfMul(a.value, x2, m)).xor(gfReduce(b.value, m));
		return lhs.equals(rhs);
	}

	/**
	 * (outX, outY) = k * (x, y) on a prime-field curve.
	 */
	public static void multiplyPrime(FieldElement x, FieldElement y, FieldElement p, FieldElement a, FieldElement k,
			int fieldInfo, FieldElement outX, FieldElement outY) {
		BigInteger[] r = mulPrime(new BigInteger[] { x.value, y.value }, k.value, a.value, p.value);
		outX.set(r[0]);
		outY.set(r[1]);
	}

	/**
	 * (outX, outY) = (x1, y1) + (x2, y2) on a prime-field curve.
	 */
	public static void combine(FieldElement x1, FieldElement y1, FieldElement x2, FieldElement y2, FieldElement p,
			FieldElement a, int fieldInfo, FieldElement outX, FieldElement outY) {
		BigInteger[] r = addPrime(new BigInteger[] { x1.value, y1.value }, new BigInteger[] { x2.value, y2.value },
				a.value, p.value);
		outX.set(r[0]);
		outY.set(r[1]);
	}

	/**
	 * (outX, outY) = k * (x, y) on a binary-field curve.
	 */
	public static void multiplyBinary(FieldElement x, FieldElement y, FieldElement a, FieldElement b, FieldElement f,
			FieldElement k, int fieldInfo, FieldElement outX, FieldElement outY) {
		BigInteger[] q = new BigInteger[] { x.value, y.value };
		BigInteger[] r = new BigInteger[] { BigInteger.ZERO, BigInteger.ZERO };
		for (int i = k.value.bitLength() - 1; i >= 0; i--) {
			r = addBinary(r, r, a.value, f.value);
			if (k.value.testBit(i)) {
				r = addBinary(r, q, a.value, f.value);
			}
		}
		outX.set(r[0]);
		outY.set(r[1]);
	}

	/**
	 * (outX, outY) = (x1, y1) + (x2, y2) on a binary-field curve.
	 */
	public static void combineAlt(FieldElement x1, FieldElement y1, FieldElement x2, FieldElement y2, FieldElement a,
			FieldElement f, int fieldInfo, FieldElement outX, FieldElement outY) {
		BigInteger[] r = addBinary(new BigInteger[] { x1.value, y1.value }, new BigInteger[] { x2.value, y2.value },
				a.value, f.value);
		outX.set(r[0]);
		outY.set(r[1]);
	}

	private static boolean isInfinity(BigInteger[] pt) {
		return pt[0].signum() == 0 && pt[1].signum() == 0;
	}

	private static BigInteger[] mulPrime(BigInteger[] q, BigInteger k, BigInteger a, BigInteger p) {
		BigInteger[] r = new BigInteger[] { BigInteger.ZERO, BigInteger.ZERO };
		for (int i = k.bitLength() - 1; i >= 0; i--) {
			r = addPrime(r, r, a, p);
			if (k.testBit(i)) {
				r = addPrime(r, q, a, p);
			}
		}
		return r;
	}

	private static BigInteger[] addPrime(BigInteger[] p1, BigInteger[] p2, BigInteger a, BigInteger p) {
		if (isInfinity(p1)) {
			return p2;
		}
		if (isInfinity(p2)) {
			return p1;
		}
		BigInteger lambda;
		if (p1[0].equals(p2[0])) {
			if (!p1[1].equals(p2[1]) || p1[1].signum() == 0) {
				return new BigInteger[] { BigInteger.ZERO, BigInteger.ZERO };
			}
			BigInteger num = p1[0].multiply(p1[0]).multiply(BigInteger.valueOf(3)).add(a);
			lambda = num.multiply(p1[1].shiftLeft(1).modInverse(p)).mod(p);
		} else {
			lambda = p2[1].subtract(p1[1]).multiply(p2[0].subtract(p1[0]).mod(p).modInverse(p)).mod(p);
		}
		BigInteger x3 = lambda.multiply(lambda).subtract(p1[0]).subtract(p2[0]).mod(p);
		BigInteger y3 = lambda.multiply(p1[0].subtract(x3)).subtract(p1[1]).mod(p);
		return new BigInteger[] { x3, y3 };
	}

	private static BigInteger[] addBinary(BigInteger[] p1, BigInteger[] p2, BigInteger a, BigInteger f) {
		if (isInfinity(p1)) {
			return p2;
		}
		if (isInfinity(p2)) {
			return p1;
		}
		BigInteger x1 = p1[0], y1 = p1[1], x2 = p2[0], y2 = p2[1];
		BigInteger lambda, x3;
		if (x1.equals(x2)) {
			// Q = -P when y2 = x1 + y1; doubling also ends at infinity when x1 is zero
			if (!y1.equals(y2) || x1.signum() == 0) {
				return new BigInteger[] { BigInteger.ZERO, BigInteger.ZERO };
			}
			lambda = x1.xor(gfMul(y1, gfInverse(x1, f), f));
			x3 = gfMul(lambda, lambda, f).xor(lambda).xor(a);
		} else {
			lambda = gfMul(y1.xor(y2), gfInverse(x1.xor(x2), f), f);
			x3 = gfMul(lambda, lambda, f).xor(lambda).xor(x1).xor(x2).xor(a);
		}
		BigInteger y3 = gfMul(lambda, x1.xor(x3), f).xor(x3).xor(y1);
		return new BigInteger[] { gfReduce(x3, f), gfReduce(y3, f) };
	}

	// Polynomial product over GF(2) reduced by f.
	private static BigInteger gfMul(BigInteger a, BigInteger b, BigInteger f) {
		BigInteger r = BigInteger.ZERO;
		for (int i = b.bitLength() - 1; i >= 0; i--) {
			r = r.shiftLeft(1);
			if (b.testBit(i)) {
				r = r.xor(a);
			}
		}
		return gfReduce(r, f);
	}

	private static BigInteger gfReduce(BigInteger a, BigInteger f) {
		int degree = f.bitLength() - 1;
		while (a.bitLength() - 1 >= degree) {
			a = a.xor(f.shiftLeft(a.bitLength() - 1 - degree));
		}
		return a;
	}

	// Inverse over GF(2)[x]/f by the extended Euclidean algorithm.
	private static BigInteger gfInverse(BigInteger a, BigInteger f) {
		BigInteger u = gfReduce(a, f), v = f;
		BigInteger g1 = BigInteger.ONE, g2 = BigInteger.ZERO;
		while (u.bitLength() > 1) {
			int j = u.bitLength() - v.bitLength();
			if (j < 0) {
				BigInteger t = u; u = v; v = t;
				t = g1; g1 = g2; g2 = t;
				j = -j;
			}
			u = u.xor(v.shiftLeft(j));
			g1 = g1.xor(g2.shiftLeft(j));
		}
		return gfReduce(g1, f);
	}
}
