package WelveVex;

/**
 * The values of a DSA key, each as unsigned big-endian bytes: the domain parameters (prime p,
 * subprime q, generator g), the public value y and the private value x. A null field is not set.
 */
class DsaKey
{
	public byte[] prime;
	public byte[] subprime;
	public byte[] generator;
	public byte[] publicValue;
	public byte[] privateValue;
}
