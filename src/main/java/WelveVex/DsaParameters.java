package WelveVex;

import java.util.List;

/**
 * DSA domain parameters, Dss-Parms: SEQUENCE { p, q, g }, each value as the unsigned bytes of a
 * BinaryField.
 */
class DsaParameters {
	BinaryField prime = new BinaryField();
	BinaryField subprime = new BinaryField();
	BinaryField generator = new BinaryField();

	/**
	 * Error 289 when the bytes hold fewer than the three INTEGERs.
	 */
	public void decode(byte[] der) {
		List<byte[]> values = CertificateValidator.integers(der);
		if (values.size() < 3) {
			throw new ApiException(289, "Unable to parse private key");
		}
		prime = new BinaryField(values.get(0));
		subprime = new BinaryField(values.get(1));
		generator = new BinaryField(values.get(2));
	}
}
