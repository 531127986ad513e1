package WelveVex;

/**
 * SHA3-224: digestBits 224 and rateBytes 144, that is 200 minus 2 times 28.
 * clone copies state into a freshly initialised instance.
 */
public class Sha3224Digest extends Sha3Base {
	public Sha3224Digest() {
		this.digestBits = 224;
		this.rateBytes = 144;
		this.reset();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		final Sha3224Digest clone = new Sha3224Digest();
		this.copyStateTo(clone);
		return clone;
	}
}
