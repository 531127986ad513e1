/*
 * Sets the SHA-3 base to a 256-bit digest with a 136-byte rate; clone copies state into a new
 * instance.
 */
package WelveVex;

public class Sha3256Digest extends Sha3Base {
	public Sha3256Digest() {
		digestBits = 256;
		rateBytes = 136;
		reset();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Sha3256Digest sha = new Sha3256Digest();
		copyStateTo(sha);
		return sha;
	}
}
