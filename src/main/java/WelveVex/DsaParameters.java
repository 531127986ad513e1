package WelveVex;

import java.util.List;

/**
 * DSA domain parameters, Dss-Parms: SEQUENCE { p, q, g }, each value as the unsigned bytes of a
 * Asn1OctetString.
 */
class DsaParameters {
	Asn1OctetString prime = new Asn1OctetString();
	Asn1OctetString subprime = new Asn1OctetString();
	Asn1OctetString generator = new Asn1OctetString();

	/**
	 * Error 289 when the bytes hold fewer than the three INTEGERs.
	 */
	public void decode(byte[] der) {
		List<byte[]> values = CertificateValidator.integers(der);
		if (values.size() < 3) {
			throw new ApiException(289, "Unable to parse private key");
		}
		prime = new Asn1OctetString(values.get(0));
		subprime = new Asn1OctetString(values.get(1));
		generator = new Asn1OctetString(values.get(2));
	}
}
