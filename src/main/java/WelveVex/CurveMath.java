package WelveVex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;

import javax.crypto.KeyAgreement;

/**
 * Field, scalar and point arithmetic of Ed25519 and Ed448 (RFC 8032) with BigInteger mod-p
 * arithmetic, and X25519/X448 (RFC 7748), which the platform's XDH computes. Scalars and encoded
 * points are little-endian; Ed448 scalars are also held as fourteen 32-bit words, least
 * significant first.
 */
public class CurveMath {
	private static final CurveParams ed25519 = CurveParams.forCode(3);
	private static final CurveParams ed448 = CurveParams.forCode(4);

	private static final BigInteger p25519 = new BigInteger(1, ed25519.modulus);
	private static final BigInteger a25519 = new BigInteger(1, ed25519.coefficientA);
	private static final BigInteger d25519 = new BigInteger(1, ed25519.coefficientB);
	private static final BigInteger l25519 = new BigInteger(1, ed25519.order);
	private static final BigInteger sqrtM1 = BigInteger.valueOf(2).modPow(p25519.subtract(BigInteger.ONE).shiftRight(2), p25519);

	private static final BigInteger p448 = new BigInteger(1, ed448.modulus);
	private static final BigInteger a448 = new BigInteger(1, ed448.coefficientA);
	private static final BigInteger d448 = new BigInteger(1, ed448.coefficientB);
	private static final BigInteger l448 = new BigInteger(1, ed448.order);

	private static final BigInteger mask28 = BigInteger.valueOf(0xFFFFFFF);

	// ---- Edwards point arithmetic: x^2 * a + y^2 = 1 + d x^2 y^2

	private static BigInteger[] edAdd(BigInteger x1, BigInteger y1, BigInteger x2, BigInteger y2,
			BigInteger a, BigInteger d, BigInteger p) {
		BigInteger t = d.multiply(x1).multiply(x2).multiply(y1).multiply(y2).mod(p);
		BigInteger x3 = x1.multiply(y2).add(y1.multiply(x2)).multiply(BigInteger.ONE.add(t).modInverse(p)).mod(p);
		BigInteger y3 = y1.multiply(y2).subtract(a.multiply(x1).multiply(x2))
				.multiply(BigInteger.ONE.subtract(t).mod(p).modInverse(p)).mod(p);
		return new BigInteger[] { x3, y3 };
	}

	private static BigInteger[] edMul(BigInteger k, BigInteger x, BigInteger y, BigInteger a, BigInteger d, BigInteger p) {
		BigInteger[] r = { BigInteger.ZERO, BigInteger.ONE };
		for (int i = k.bitLength() - 1; i >= 0; i--) {
			r = edAdd(r[0], r[1], r[0], r[1], a, d, p);
			if (k.testBit(i)) {
				r = edAdd(r[0], r[1], x, y, a, d, p);
			}
		}
		return r;
	}

	// ---- little-endian helpers

	private static BigInteger fromLE(byte[] b, int off, int len) {
		byte[] be = new byte[len];
		for (int i = 0; i < len; i++) {
			be[i] = b[off + len - 1 - i];
		}
		return new BigInteger(1, be);
	}

	private static void toLE(BigInteger v, byte[] out, int off, int len) {
		for (int i = 0; i < len; i++) {
			out[off + i] = (byte) v.shiftRight(8 * i).intValue();
		}
	}

	private static BigInteger fromWords(int[] w, int n) {
		BigInteger v = BigInteger.ZERO;
		for (int i = n - 1; i >= 0; i--) {
			v = v.shiftLeft(32).or(BigInteger.valueOf(w[i] & 0xFFFFFFFFL));
		}
		return v;
	}

	private static void toWords(BigInteger v, int[] w) {
		for (int i = 0; i < w.length; i++) {
			w[i] = v.shiftRight(32 * i).intValue();
		}
	}

	private static BigInteger fromLimbs(int[] limbs) {
		BigInteger v = BigInteger.ZERO;
		for (int i = limbs.length - 1; i >= 0; i--) {
			v = v.shiftLeft(28).or(BigInteger.valueOf(limbs[i] & 0xFFFFFFFL));
		}
		return v;
	}

	private static void toLimbs(BigInteger v, int[] limbs) {
		for (int i = 0; i < limbs.length; i++) {
			limbs[i] = v.shiftRight(28 * i).and(mask28).intValue();
		}
	}

	// ---- Ed25519

	/**
	 * Reduces the 64-byte value h modulo the group order; the result stands in h[0..32) and the
	 * rest of h is cleared.
	 */
	public static void reduceScalar(byte[] h) {
		BigInteger v = fromLE(h, 0, h.length).mod(l25519);
		for (int i = 0; i < h.length; i++) {
			h[i] = 0;
		}
		toLE(v, h, 0, 32);
	}

	/**
	 * r = s * B, with s the little-endian scalar in s[0..32).
	 */
	public static void scalarMultBase(Ed25519Point2 r, byte[] s) {
		BigInteger[] q = edMul(fromLE(s, 0, 32), new BigInteger(1, ed25519.generatorX),
				new BigInteger(1, ed25519.generatorY), a25519, d25519, p25519);
		r.x = q[0];
		r.y = q[1];
	}

	public static void encodePoint(byte[] out, Ed25519Point2 p) {
		encodeEd25519Point(out, p);
	}

	/**
	 * Writes y little-endian into out[0..32) with the low bit of x in the top bit.
	 */
	public static void encodeEd25519Point(byte[] out, Ed25519Point p) {
		toLE(p.y, out, 0, 32);
		if (p.x.testBit(0)) {
			out[31] |= (byte) 0x80;
		}
	}

	/**
	 * Decodes the 32-byte encoding in b into p; false when it is no point of the curve.
	 */
	public static boolean decodePoint(Ed25519Point2 p, byte[] b) {
		boolean sign = (b[31] & 0x80) != 0;
		byte[] yb = new byte[32];
		System.arraycopy(b, 0, yb, 0, 32);
		yb[31] &= 0x7F;
		BigInteger y = fromLE(yb, 0, 32);
		if (y.compareTo(p25519) >= 0) {
			return false;
		}
		BigInteger y2 = y.multiply(y).mod(p25519);
		BigInteger u = y2.subtract(BigInteger.ONE).mod(p25519);
		BigInteger v = d25519.multiply(y2).add(BigInteger.ONE).mod(p25519);
		BigInteger xx = u.multiply(v.modInverse(p25519)).mod(p25519);
		BigInteger x = xx.modPow(p25519.add(BigInteger.valueOf(3)).shiftRight(3), p25519);
		if (!x.multiply(x).mod(p25519).equals(xx)) {
			x = x.multiply(sqrtM1).mod(p25519);
			if (!x.multiply(x).mod(p25519).equals(xx)) {
				return false;
			}
		}
		if (x.signum() == 0 && sign) {
			return false;
		}
		if (x.testBit(0) != sign) {
			x = p25519.subtract(x);
		}
		p.x = x;
		p.y = y;
		return true;
	}

	/**
	 * out[off..off+32) = (r + k * s) mod L, each operand read from its first 32 bytes.
	 */
	public static void computeSignatureS(byte[] out, int off, byte[] k, byte[] s, byte[] r) {
		toLE(fromLE(r, 0, 32).add(fromLE(k, 0, 32).multiply(fromLE(s, 0, 32))).mod(l25519), out, off, 32);
	}

	/**
	 * r = S * B - k * A, with k and S read from their first 32 bytes.
	 */
	public static void computeVerifyPoint(Ed25519Point r, byte[] k, Ed25519Point2 a, byte[] sBytes) {
		BigInteger[] sb = edMul(fromLE(sBytes, 0, 32), new BigInteger(1, ed25519.generatorX),
				new BigInteger(1, ed25519.generatorY), a25519, d25519, p25519);
		BigInteger[] ka = edMul(fromLE(k, 0, 32), a.x, a.y, a25519, d25519, p25519);
		BigInteger[] q = edAdd(sb[0], sb[1], p25519.subtract(ka[0]).mod(p25519), ka[1], a25519, d25519, p25519);
		r.x = q[0];
		r.y = q[1];
	}

	// ---- X25519 and X448

	public static void deriveX25519(byte[] k, byte[] u, byte[] out) throws ProviderException {
		xdh(NamedParameterSpec.X25519, p25519, k, u, out);
	}

	public static void deriveX448(byte[] k, byte[] u, byte[] out) throws ProviderException {
		xdh(NamedParameterSpec.X448, p448, k, u, out);
	}

	private static void xdh(NamedParameterSpec spec, BigInteger p, byte[] k, byte[] u, byte[] out)
			throws ProviderException {
		try {
			byte[] ub = u.clone();
			if (ub.length == 32) {
				// the top bit of an X25519 u-coordinate is ignored
				ub[31] &= 0x7F;
			}
			BigInteger uv = fromLE(ub, 0, ub.length).mod(p);
			KeyFactory kf = KeyFactory.getInstance("XDH");
			PrivateKey priv = kf.generatePrivate(new XECPrivateKeySpec(spec, k.clone()));
			PublicKey pub = kf.generatePublic(new XECPublicKeySpec(spec, uv));
			KeyAgreement ka = KeyAgreement.getInstance("XDH");
			ka.init(priv);
			ka.doPhase(pub, true);
			byte[] secret = ka.generateSecret();
			System.arraycopy(secret, 0, out, 0, Math.min(secret.length, out.length));
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	// ---- Ed448

	/**
	 * Reads the 56-byte little-endian scalar in b into words; 1 when it is a valid signature
	 * scalar (below the group order, no 57th byte set), else 0.
	 */
	public static int unpackScalar(int[] words, byte[] b) {
		BigInteger v = fromLE(b, 0, 56);
		toWords(v, words);
		boolean extra = b.length > 56 && b[56] != 0;
		return (!extra && v.compareTo(l448) < 0) ? 1 : 0;
	}

	/**
	 * words = (little-endian value of b[0..len)) mod L.
	 */
	public static void loadWords(int[] words, byte[] b, int len) {
		toWords(fromLE(b, 0, len).mod(l448), words);
	}

	/**
	 * r = (r + k * s) mod L when mask is -1; with mask 0 r is only reduced.
	 */
	public static void conditionalAdd(int[] r, int rLen, int[] k, int kLen, int[] s, int sLen, int mask) {
		BigInteger v = fromWords(r, rLen);
		if (mask != 0) {
			v = v.add(fromWords(k, kLen).multiply(fromWords(s, sLen)));
		}
		toWords(v.mod(l448), r);
	}

	public static void packWords(byte[] out, int[] words, int len) {
		toLE(fromWords(words, words.length), out, 0, len);
	}

	/**
	 * r = s * B.
	 */
	public static void loadPoint(Ed448Point r, int[] s) {
		BigInteger[] q = edMul(fromWords(s, s.length), new BigInteger(1, ed448.generatorX),
				new BigInteger(1, ed448.generatorY), a448, d448, p448);
		r.x = q[0];
		r.y = q[1];
	}

	/**
	 * Writes y little-endian into out[0..56) and the low bit of x as the top bit of out[56].
	 */
	public static void encodeEd448Point(byte[] out, Ed448Point p) {
		toLE(p.y, out, 0, 56);
		out[56] = (byte) (p.x.testBit(0) ? 0x80 : 0);
	}

	/**
	 * Decodes the 57-byte encoding at the start of b into p; false when it is no point of the
	 * curve.
	 */
	public static boolean decodeEd448Point(Ed448Point p, byte[] b) {
		if ((b[56] & 0x7F) != 0) {
			return false;
		}
		boolean sign = (b[56] & 0x80) != 0;
		BigInteger y = fromLE(b, 0, 56);
		if (y.compareTo(p448) >= 0) {
			return false;
		}
		BigInteger y2 = y.multiply(y).mod(p448);
		BigInteger u = y2.subtract(BigInteger.ONE).mod(p448);
		BigInteger v = d448.multiply(y2).subtract(BigInteger.ONE).mod(p448);
		if (v.signum() == 0) {
			return false;
		}
		BigInteger xx = u.multiply(v.modInverse(p448)).mod(p448);
		BigInteger x = xx.modPow(p448.add(BigInteger.ONE).shiftRight(2), p448);
		if (!x.multiply(x).mod(p448).equals(xx)) {
			return false;
		}
		if (x.signum() == 0 && sign) {
			return false;
		}
		if (x.testBit(0) != sign) {
			x = p448.subtract(x);
		}
		p.x = x;
		p.y = y;
		return true;
	}

	/**
	 * t = s * B, using the low bits of the scalar words s.
	 */
	public static void loadScratchBits(Ed448Scratch t, int[] s, int bits) {
		BigInteger k = fromWords(s, s.length);
		if (k.bitLength() > bits) {
			k = k.and(BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
		}
		BigInteger[] q = edMul(k, new BigInteger(1, ed448.generatorX), new BigInteger(1, ed448.generatorY),
				a448, d448, p448);
		t.x = q[0];
		t.y = q[1];
	}

	/**
	 * t takes the point p.
	 */
	public static void convert(Ed448Scratch t, Ed448Point p) {
		t.x = p.x;
		t.y = p.y;
	}

	/**
	 * p takes the point whose x and y limbs stand in the forward and inverse tables of ks.
	 */
	public static void convert(Ed448Point p, CipherKeySchedule ks) {
		p.x = fromLimbs(ks.forwardKeys).mod(p448);
		p.y = fromLimbs(ks.inverseKeys).mod(p448);
	}

	/**
	 * Stores the base point's x and y limbs in the forward and inverse tables of ks.
	 */
	public static void initialize(CipherKeySchedule ks) {
		toLimbs(new BigInteger(1, ed448.generatorX), ks.forwardKeys);
		toLimbs(new BigInteger(1, ed448.generatorY), ks.inverseKeys);
	}

	/**
	 * t = s * t.
	 */
	public static void loadScratch(Ed448Scratch t, int[] s) {
		BigInteger[] q = edMul(fromWords(s, s.length), t.x, t.y, a448, d448, p448);
		t.x = q[0];
		t.y = q[1];
	}

	/**
	 * Stores t in dec as projective limbs X, Y, Z (Z = 1), with Z also in dec.zLimbs; add and
	 * subtract read it back.
	 */
	public static void convert(Ed448PointLimbs dec, Ed448Scratch t) {
		toLimbs(t.x.mod(p448), dec.point.x);
		toLimbs(t.y.mod(p448), dec.point.y);
		toLimbs(BigInteger.ONE, dec.point.z);
		toLimbs(BigInteger.ONE, dec.zLimbs);
	}

	private static BigInteger[] toAffine(Ed448ProjectivePoint m) {
		BigInteger zInv = fromLimbs(m.z).mod(p448).modInverse(p448);
		return new BigInteger[] { fromLimbs(m.x).multiply(zInv).mod(p448), fromLimbs(m.y).multiply(zInv).mod(p448) };
	}

	/**
	 * t = t + the point held in dec.
	 */
	public static void add(Ed448Scratch t, Ed448PointLimbs dec) {
		BigInteger[] p = toAffine(dec.point);
		BigInteger[] q = edAdd(t.x, t.y, p[0], p[1], a448, d448, p448);
		t.x = q[0];
		t.y = q[1];
	}

	/**
	 * t = t - the point held in dec.
	 */
	public static void subtract(Ed448Scratch t, Ed448PointLimbs dec) {
		BigInteger[] p = toAffine(dec.point);
		BigInteger[] q = edAdd(t.x, t.y, p448.subtract(p[0]).mod(p448), p[1], a448, d448, p448);
		t.x = q[0];
		t.y = q[1];
	}

	public static void doublePoint(Ed448Point p) {
		BigInteger[] q = edAdd(p.x, p.y, p.x, p.y, a448, d448, p448);
		p.x = q[0];
		p.y = q[1];
	}

	public static void copy(Ed448Point dst, Ed448Point src) {
		dst.x = src.x;
		dst.y = src.y;
	}

	public static void copy(Ed448ProjectivePoint dst, Ed448ProjectivePoint src) {
		copy(dst.x, src.x);
		copy(dst.y, src.y);
		copy(dst.z, src.z);
	}

	public static void copy(int[] dst, int[] src) {
		System.arraycopy(src, 0, dst, 0, Math.min(dst.length, src.length));
	}

	// ---- Ed448 field elements as sixteen 28-bit limbs

	/**
	 * out = a * b mod p.
	 */
	public static void multiply(int[] out, int[] a, int[] b) {
		toLimbs(fromLimbs(a).multiply(fromLimbs(b)).mod(p448), out);
	}

	/**
	 * Brings a into its canonical form below p.
	 */
	public static void normalize(int[] a) {
		toLimbs(fromLimbs(a).mod(p448), a);
	}

	/**
	 * Non-zero when a is zero modulo p.
	 */
	public static int isZero(int[] a) {
		return fromLimbs(a).mod(p448).signum() == 0 ? 1 : 0;
	}

	/**
	 * out[i] = in[i]^-1 mod p for the first n entries, with a single inversion (Montgomery's
	 * trick). A zero entry makes every result zero.
	 */
	public static void batchInvert(int[][] out, int[][] in, int n) {
		BigInteger[] prefix = new BigInteger[n];
		BigInteger acc = BigInteger.ONE;
		for (int i = 0; i < n; i++) {
			prefix[i] = acc;
			acc = acc.multiply(fromLimbs(in[i])).mod(p448);
		}
		if (acc.signum() == 0) {
			for (int i = 0; i < n; i++) {
				toLimbs(BigInteger.ZERO, out[i]);
			}
			return;
		}
		BigInteger inv = acc.modInverse(p448);
		for (int i = n - 1; i >= 0; i--) {
			BigInteger v = fromLimbs(in[i]).mod(p448);
			toLimbs(inv.multiply(prefix[i]).mod(p448), out[i]);
			inv = inv.multiply(v).mod(p448);
		}
	}

	// ---- multi-word scalars modulo a ModulusParams modulus

	private static BigInteger modulusOf(ModulusParams mp) {
		return BigInteger.ONE.shiftLeft(32 * (mp.limbCount - 1) + mp.topBitShift).subtract(fromWords(mp.words, mp.wordCount));
	}

	/**
	 * a = (a[0..len) + carry * 2^(32 * len)) mod the modulus of mp; the words past the result are
	 * cleared.
	 */
	public static void reduce(int[] a, int len, int carry, ModulusParams mp) {
		BigInteger v = fromWords(a, len).add(BigInteger.valueOf(carry).shiftLeft(32 * len)).mod(modulusOf(mp));
		for (int i = 0; i < len; i++) {
			a[i] = v.shiftRight(32 * i).intValue();
		}
	}

	/**
	 * dst[off..off+aLen) = a + m * b, modulo 2^(32 * aLen).
	 */
	public static void multiplyAdd(int[] dst, int off, int[] a, int aLen, int[] b, int bLen, int m) {
		BigInteger v = fromWords(a, aLen).add(fromWords(b, bLen).multiply(BigInteger.valueOf(m)));
		for (int i = 0; i < aLen; i++) {
			dst[off + i] = v.shiftRight(32 * i).intValue();
		}
	}

	/**
	 * Brings both coordinates of t into [0, p).
	 */
	public static void reduceScratch(Ed448Scratch t) {
		t.x = t.x.mod(p448);
		t.y = t.y.mod(p448);
	}

	public static boolean scratchEquals(Ed448Scratch a, Ed448Scratch b) {
		return a.x.mod(p448).equals(b.x.mod(p448)) && a.y.mod(p448).equals(b.y.mod(p448));
	}
}
