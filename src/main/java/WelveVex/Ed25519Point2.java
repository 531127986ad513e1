package WelveVex;

/**
 * An Ed25519 point used as an operand: a decoded public key or a product of the base point.
 */
public class Ed25519Point2 extends Ed25519Point {
	public Ed25519Point2() {
	}
}
