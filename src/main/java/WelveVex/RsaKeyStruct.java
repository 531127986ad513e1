package WelveVex;

import java.util.List;

/**
 * A PKCS #1 RSAPrivateKey: SEQUENCE { version, n, e, d, p, q, dP, dQ, qInv }, each value as the
 * unsigned bytes of an Asn1OctetString.
 */
class RsaKeyStruct {
	Asn1OctetString modulus = new Asn1OctetString();
	Asn1OctetString publicExponent = new Asn1OctetString();
	Asn1OctetString privateExponent = new Asn1OctetString();
	Asn1OctetString prime1 = new Asn1OctetString();
	Asn1OctetString prime2 = new Asn1OctetString();
	Asn1OctetString exponent1 = new Asn1OctetString();
	Asn1OctetString exponent2 = new Asn1OctetString();
	Asn1OctetString coefficient = new Asn1OctetString();

	/**
	 * Error 289 when the bytes hold fewer than the nine INTEGERs.
	 */
	public void decode(byte[] der) {
		List<byte[]> values = CertificateValidator.integers(der);
		if (values.size() < 9) {
			throw new ApiException(289, "Unable to parse private key");
		}
		modulus = new Asn1OctetString(values.get(1));
		publicExponent = new Asn1OctetString(values.get(2));
		privateExponent = new Asn1OctetString(values.get(3));
		prime1 = new Asn1OctetString(values.get(4));
		prime2 = new Asn1OctetString(values.get(5));
		exponent1 = new Asn1OctetString(values.get(6));
		exponent2 = new Asn1OctetString(values.get(7));
		coefficient = new Asn1OctetString(values.get(8));
	}
}
