package WelveVex;

/**
 * The three keys of the traditional zip encryption. They start from fixed values and are first
 * stepped over every password byte; each data byte is then XORed with decryptByte() and the keys
 * are stepped over the plain byte with updateKeys.
 */
class CipherState {
	private int key0 = 0x12345678;
	private int key1 = 0x23456789;
	private int key2 = 0x34567890;

	public CipherState(byte[] password) {
		for (int index = 0; index < password.length; index++) {
			updateKeys(password[index]);
		}
	}

	/**
	 * Steps the keys over one plain byte.
	 */
	public void updateKeys(byte plain) {
		key0 = Crc322.update(key0, plain);
		key1 = key1 + (key0 & 0xff);
		key1 = key1 * 134775813 + 1;
		key2 = Crc322.update(key2, (byte)(key1 >>> 24));
	}

	/**
	 * The next key stream byte; XOR with it encrypts or decrypts one byte.
	 */
	public int decryptByte() {
		int temp = (key2 | 2) & 0xffff;
		return ((temp * (temp ^ 1)) >>> 8) & 0xff;
	}
}
