package WelveVex;

import java.util.List;

/**
 * A PKCS #1 RSAPrivateKey: SEQUENCE { version, n, e, d, p, q, dP, dQ, qInv }, each value as the
 * unsigned bytes of a BinaryField.
 */
class RsaKeyStruct {
	BinaryField modulus = new BinaryField();
	BinaryField publicExponent = new BinaryField();
	BinaryField privateExponent = new BinaryField();
	BinaryField prime1 = new BinaryField();
	BinaryField prime2 = new BinaryField();
	BinaryField exponent1 = new BinaryField();
	BinaryField exponent2 = new BinaryField();
	BinaryField coefficient = new BinaryField();

	/**
	 * Error 289 when the bytes hold fewer than the nine INTEGERs.
	 */
	public void decode(byte[] der) {
		List<byte[]> values = CertificateValidator.integers(der);
		if (values.size() < 9) {
			throw new ApiException(289, "Unable to parse private key");
		}
		modulus = new BinaryField(values.get(1));
		publicExponent = new BinaryField(values.get(2));
		privateExponent = new BinaryField(values.get(3));
		prime1 = new BinaryField(values.get(4));
		prime2 = new BinaryField(values.get(5));
		exponent1 = new BinaryField(values.get(6));
		exponent2 = new BinaryField(values.get(7));
		coefficient = new BinaryField(values.get(8));
	}
}
