package WelveVex;

/**
 * The DSA private value x of a PKCS #8 key: a DER INTEGER, its unsigned bytes in data.
 */
class DsaPrivateValue {
	byte[] data = new byte[0];

	/**
	 * Error 289 when the bytes are no INTEGER.
	 */
	public void decode(byte[] der) {
		if (der == null || der.length < 2 || der[0] != 0x02) {
			throw new ApiException(289, "Unable to parse private key");
		}
		int length = der[1] & 0xFF;
		int pos = 2;
		if (length >= 0x80) {
			int count = length & 0x7F;
			length = 0;
			for (int i = 0; i < count; i++) {
				length = (length << 8) | (der[pos++] & 0xFF);
			}
		}
		// The sign byte of a positive value is dropped.
		while (length > 1 && der[pos] == 0) {
			pos++;
			length--;
		}
		data = new byte[length];
		System.arraycopy(der, pos, data, 0, length);
	}
}
