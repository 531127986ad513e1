package WelveVex;

/**
 * The AES key sizes of zip AES encryption, by strength: 1 for 128-bit, 2 for 192-bit and 3 for
 * 256-bit keys, each with its salt length.
 */
enum KeyMode {
	AES128(16, 8),
	AES192(24, 12),
	AES256(32, 16);

	private final int keyLength;

	private final int saltLength;

	KeyMode(int keyLength, int saltLength) {
		this.keyLength = keyLength;
		this.saltLength = saltLength;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public int getSaltLength() {
		return saltLength;
	}

	/**
	 * The mode of an AES strength as stored in the AES extra field (1, 2 or 3).
	 */
	public static KeyMode forStrength(int strength) {
		switch (strength) {
		case 1:
			return AES128;
		case 2:
			return AES192;
		case 3:
			return AES256;
		default:
			throw new SqlException(101, "Unsupported AES strength " + strength + ".");
		}
	}
}
