package WelveVex;

/**
 * SHA3-224: digestBits 224 and rateBytes 144, that is 200 minus 2 times 28.
 * clone copies state into a freshly initialised instance.
 */
public class DefaultSettings2 extends Sha3Base {
	public DefaultSettings2() {
		this.digestBits = 224;
		this.rateBytes = 144;
		this.reset();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		final DefaultSettings2 clone = new DefaultSettings2();
		this.copyStateTo(clone);
		return clone;
	}
}
