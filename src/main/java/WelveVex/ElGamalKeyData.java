package WelveVex;

/**
 * ElGamal key data as unsigned big-endian values: prime p, generator g, public value y and private
 * value x. A null field is not set.
 */
public class ElGamalKeyData {
	public byte[] p;
	public byte[] g;
	public byte[] y;
	public byte[] x;

	public ElGamalKeyData() {
	}
}
