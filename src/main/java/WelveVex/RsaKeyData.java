package WelveVex;

/**
 * The values of an RSA key, each as big-endian bytes: the modulus n, the public exponent e, the
 * private exponent d, the primes p and q, the CRT exponents d mod (p - 1) and d mod (q - 1), and
 * the coefficient q^-1 mod p. A null field is not set.
 */
class RsaKeyData
{
	public byte[] modulus;
	public byte[] publicExponent;
	public byte[] privateExponent;
	public byte[] prime1;
	public byte[] prime2;
	public byte[] exponent1;
	public byte[] exponent2;
	public byte[] coefficient;
}
