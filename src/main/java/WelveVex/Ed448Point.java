package WelveVex;

import java.math.BigInteger;

/**
 * A point of the Ed448 curve in affine coordinates; the neutral point (0, 1) on construction.
 */
public class Ed448Point {
	public BigInteger x = BigInteger.ZERO;
	public BigInteger y = BigInteger.ONE;

	public Ed448Point() {
	}
}
