package WelveVex;

import java.math.BigInteger;

/**
 * Domain parameters of one elliptic curve, as unsigned big-endian byte arrays. The code is the one
 * CurveKeyPair.getCurveCode gives: 0, 1, 2 for P-256, P-384, P-521, 7, 10, 12, 14 for secp160k1,
 * secp192k1, secp224k1, secp256k1, and 3, 4 for the Edwards curves of Ed25519 and Ed448, where
 * coefficientA holds a and coefficientB holds d. fieldType is 24577 for a prime field and 24578 for
 * a binary field, whose modulus is then the reduction polynomial; fieldInfo is the field degree in
 * bits.
 */
public class CurveParams {
	public static final int PRIME_FIELD = 24577;
	public static final int BINARY_FIELD = 24578;

	private static final CurveParams[] known = {
		// P-256
		new CurveParams(0, 1,
			"FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF",
			"FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC",
			"5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B",
			"6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296",
			"4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5",
			"FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551"),
		// P-384
		new CurveParams(1, 1,
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF",
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFC",
			"B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF",
			"AA87CA22BE8B05378EB1C71EF320AD746E1D3B628BA79B9859F741E082542A385502F25DBF55296C3A545E3872760AB7",
			"3617DE4A96262C6F5D9E98BF9292DC29F8F41DBD289A147CE9DA3113B5F0B8C00A60B1CE1D7E819D7A431D7C90EA0E5F",
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF581A0DB248B0A77AECEC196ACCC52973"),
		// P-521
		new CurveParams(2, 1,
			"01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
			"01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC",
			"0051953EB9618E1C9A1F929A21A0B68540EEA2DA725B99B315F3B8B489918EF109E156193951EC7E937B1652C0BD3BB1BF073573DF883D2C34F1EF451FD46B503F00",
			"00C6858E06B70404E9CD9E3ECB662395B4429C648139053FB521F828AF606B4D3DBAA14B5E77EFE75928FE1DC127A2FFA8DE3348B3C1856A429BF97E7E31C2E5BD66",
			"011839296A789A3BC0045C8A5FB42C7D1BD998F54449579B446817AFBD17273E662C97EE72995EF42640C550B9013FAD0761353C7086A272C24088BE94769FD16650",
			"01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFA51868783BF2F966B7FCC0148F709A5D03BB5C9B8899C47AEBB6FB71E91386409"),
		// secp160k1
		new CurveParams(7, 1,
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFAC73",
			"0000000000000000000000000000000000000000",
			"0000000000000000000000000000000000000007",
			"3B4C382CE37AA192A4019E763036F4F5DD4D7EBB",
			"938CF935318FDCED6BC28286531733C3F03C4FEE",
			"0100000000000000000001B8FA16DFAB9ACA16B6B3"),
		// secp192k1
		new CurveParams(10, 1,
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFEE37",
			"000000000000000000000000000000000000000000000000",
			"000000000000000000000000000000000000000000000003",
			"DB4FF10EC057E9AE26B07D0280B7F4341DA5D1B1EAE06C7D",
			"9B2F2F6D9C5628A7844163D015BE86344082AA88D95E2F9D",
			"FFFFFFFFFFFFFFFFFFFFFFFE26F2FC170F69466A74DEFD8D"),
		// secp224k1
		new CurveParams(12, 1,
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFE56D",
			"00000000000000000000000000000000000000000000000000000000",
			"00000000000000000000000000000000000000000000000000000005",
			"A1455B334DF099DF30FC28A169A467E9E47075A90F7E650EB6B7A45C",
			"7E089FED7FBA344282CAFBD6F7E319F7C0B0BD59E2CA4BDB556D61A5",
			"010000000000000000000000000001DCE8D2EC6184CAF0A971769FB1F7"),
		// secp256k1
		new CurveParams(14, 1,
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F",
			"0000000000000000000000000000000000000000000000000000000000000000",
			"0000000000000000000000000000000000000000000000000000000000000007",
			"79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798",
			"483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8",
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141"),
		// Ed25519: a = -1, B holds d
		new CurveParams(3, 8,
			"7FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFED",
			"7FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEC",
			"52036CEE2B6FFE738CC740797779E89800700A4D4141D8AB75EB4DCA135978A3",
			"216936D3CD6E53FEC0A4E231FDD6DC5C692CC7609525A7B2C9562D608F25D51A",
			"6666666666666666666666666666666666666666666666666666666666666658",
			"1000000000000000000000000000000014DEF9DEA2F79CD65812631A5CF5D3ED"),
		// Ed448: a = 1, B holds d
		new CurveParams(4, 4,
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
			"0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001",
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF6756",
			"4F1970C66BED0DED221D15A622BF36DA9E146570470F1767EA6DE324A3D3A46412AE1AF72AB66511433B80E18B00938E2626A82BC70CC05E",
			"693F46716EB6BC248876203756C9C7624BEA73736CA3984087789C1E05A0C2D73AD3FF1CE67C39C4FDBD132C4ED7C8AD9808795BF230FA14",
			"3FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF7CCA23E9C44EDB49AED63690216CC2728DC58F552378C292AB5844F3")
	};

	public byte[] modulus;
	public byte[] coefficientA;
	public byte[] coefficientB;
	public byte[] generatorX;
	public byte[] generatorY;
	public byte[] order;
	public byte[] seed;
	public int cofactor = 1;
	public int fieldType = PRIME_FIELD;
	public int fieldInfo;
	private int code = -1;

	private CurveParams(int code, int cofactor, String p, String a, String b, String gx, String gy, String n) {
		this.code = code;
		this.cofactor = cofactor;
		this.modulus = fromHex(p);
		this.coefficientA = fromHex(a);
		this.coefficientB = fromHex(b);
		this.generatorX = fromHex(gx);
		this.generatorY = fromHex(gy);
		this.order = fromHex(n);
		this.fieldInfo = bitLength(modulus);
	}

	/**
	 * Parameters given by value (prime field); the code is that of the known curve with the same
	 * values, or -1.
	 */
	public CurveParams(byte[] p, byte[] a, byte[] b, byte[] gx, byte[] gy, byte[] n, byte[] seed) {
		this.modulus = p;
		this.coefficientA = a;
		this.coefficientB = b;
		this.generatorX = gx;
		this.generatorY = gy;
		this.order = n;
		this.seed = seed;
		this.fieldInfo = bitLength(p);
		for (int i = 0; i < known.length; i++) {
			CurveParams k = known[i];
			if (sameValue(p, k.modulus) && sameValue(a, k.coefficientA) && sameValue(b, k.coefficientB)
					&& sameValue(gx, k.generatorX) && sameValue(gy, k.generatorY) && sameValue(n, k.order)) {
				this.code = k.code;
				this.cofactor = k.cofactor;
				break;
			}
		}
	}

	/**
	 * The known curve with that code, or null.
	 */
	public static CurveParams forCode(int code) {
		for (int i = 0; i < known.length; i++) {
			if (known[i].code == code) {
				return known[i];
			}
		}
		return null;
	}

	public int getCode() {
		return code;
	}

	public boolean isValid() {
		return nonEmpty(modulus) && nonEmpty(coefficientA) && nonEmpty(coefficientB)
				&& nonEmpty(generatorX) && nonEmpty(generatorY) && nonEmpty(order) && cofactor > 0
				&& (fieldType == PRIME_FIELD || fieldType == BINARY_FIELD);
	}

	/**
	 * Bit length of a field element.
	 */
	public int bitLength() {
		int n = bitLength(modulus);
		return fieldType == BINARY_FIELD ? n - 1 : n;
	}

	/**
	 * Byte length of an encoded coordinate.
	 */
	public int getFieldLength() {
		return (bitLength() + 7) >>> 3;
	}

	/**
	 * Bit length of an unsigned big-endian number.
	 */
	public static int bitLength(byte[] value) {
		if (value == null) {
			return 0;
		}
		return new BigInteger(1, value).bitLength();
	}

	/**
	 * Reads an unsigned big-endian value and reduces it by the modulus: out = value mod m.
	 */
	public static void toFieldElement(byte[] value, FieldElement m, FieldElement out) {
		FieldElement.fromBytes(value, 0, value.length, out);
		if (!FieldElement.isZero(m) && FieldElement.isAtLeast(out, m)) {
			FieldElement.mod(out, m, out);
		}
	}

	/**
	 * Encodes a point as X || Y, each padded to the field length, with the 0x04 header of the
	 * uncompressed form when includeHeader is set; compressed gives 0x02/0x03 || X instead.
	 */
	public static byte[] encodePoint(byte[] x, byte[] y, CurveParams p, boolean includeHeader, boolean compressed) {
		int len = p.getFieldLength();
		byte[] bx = CurveKeyPair.padOrTrim(x, len);
		if (compressed) {
			byte[] by = CurveKeyPair.padOrTrim(y, len);
			byte[] result = new byte[len + 1];
			result[0] = (byte) (2 + (by[by.length - 1] & 1));
			System.arraycopy(bx, 0, result, 1, len);
			return result;
		}
		byte[] by = CurveKeyPair.padOrTrim(y, len);
		int off = includeHeader ? 1 : 0;
		byte[] result = new byte[off + len * 2];
		if (includeHeader) {
			result[0] = 4;
		}
		System.arraycopy(bx, 0, result, off, len);
		System.arraycopy(by, 0, result, off + len, len);
		return result;
	}

	/**
	 * Decodes an uncompressed (0x04 || X || Y), headerless (X || Y) or, for prime fields,
	 * compressed (0x02/0x03 || X) point into xOut[0] and yOut[0].
	 */
	public static void decodePoint(byte[] data, int offset, int len, CurveParams p, byte[][] xOut, byte[][] yOut)
			throws ProviderException {
		int flen = p.getFieldLength();
		int start;
		if (len == flen * 2 + 1 && data[offset] == 4) {
			start = offset + 1;
		} else if (len == flen * 2) {
			start = offset;
		} else if (len == flen + 1 && (data[offset] == 2 || data[offset] == 3) && p.fieldType == PRIME_FIELD) {
			BigInteger prime = new BigInteger(1, p.modulus);
			byte[] bx = new byte[flen];
			System.arraycopy(data, offset + 1, bx, 0, flen);
			BigInteger x = new BigInteger(1, bx);
			BigInteger rhs = x.pow(3).add(new BigInteger(1, p.coefficientA).multiply(x))
					.add(new BigInteger(1, p.coefficientB)).mod(prime);
			BigInteger y = sqrtMod(rhs, prime);
			if (y == null) {
				throw new ProviderException("Invalid EC point.");
			}
			if (y.testBit(0) != (data[offset] == 3)) {
				y = prime.subtract(y);
			}
			xOut[0] = bx;
			yOut[0] = CryptoUtil2.toUnsignedBytes(y);
			yOut[0] = CurveKeyPair.padOrTrim(yOut[0], flen);
			return;
		} else {
			throw new ProviderException("Invalid EC point encoding.");
		}
		byte[] x = new byte[flen];
		byte[] y = new byte[flen];
		System.arraycopy(data, start, x, 0, flen);
		System.arraycopy(data, start + flen, y, 0, flen);
		xOut[0] = x;
		yOut[0] = y;
	}

	// Tonelli-Shanks square root modulo an odd prime; null when a is not a square.
	private static BigInteger sqrtMod(BigInteger a, BigInteger p) {
		if (a.signum() == 0) {
			return a;
		}
		BigInteger one = BigInteger.ONE;
		BigInteger pm1 = p.subtract(one);
		if (!a.modPow(pm1.shiftRight(1), p).equals(one)) {
			return null;
		}
		if (p.testBit(1)) {
			return a.modPow(p.add(one).shiftRight(2), p);
		}
		int s = pm1.getLowestSetBit();
		BigInteger q = pm1.shiftRight(s);
		BigInteger z = BigInteger.valueOf(2);
		while (z.modPow(pm1.shiftRight(1), p).equals(one)) {
			z = z.add(one);
		}
		BigInteger c = z.modPow(q, p);
		BigInteger r = a.modPow(q.add(one).shiftRight(1), p);
		BigInteger t = a.modPow(q, p);
		int m = s;
		while (!t.equals(one)) {
			int i = 0;
			BigInteger tt = t;
			while (!tt.equals(one)) {
				tt = tt.multiply(tt).mod(p);
				i++;
			}
			BigInteger b = c.modPow(one.shiftLeft(m - i - 1), p);
			r = r.multiply(b).mod(p);
			c = b.multiply(b).mod(p);
			t = t.multiply(c).mod(p);
			m = i;
		}
		return r;
	}

	private static byte[] fromHex(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	private static boolean nonEmpty(byte[] b) {
		return b != null && b.length > 0;
	}

	private static boolean sameValue(byte[] a, byte[] b) {
		if (a == null || b == null) {
			return a == b;
		}
		return new BigInteger(1, a).equals(new BigInteger(1, b));
	}
}
