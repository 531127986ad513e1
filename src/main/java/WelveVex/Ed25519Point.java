package WelveVex;

import java.math.BigInteger;

/**
 * A point of the Ed25519 curve in affine coordinates, as computed by the verification; the
 * neutral point (0, 1) on construction.
 */
public class Ed25519Point {
	public BigInteger x = BigInteger.ZERO;
	public BigInteger y = BigInteger.ONE;

	public Ed25519Point() {
	}
}
