package WelveVex;

/**
 * A symmetric block cipher by its name, on the JCA cipher of a provider (the first that has it
 * when the provider is null): aes, 3des (tripledes), des, blowfish, rc2, cast5 (cast128), twofish
 * and idea, with the key and block sizes of each.
 */
class CipherAlgorithm2 extends JcaCipherAlgorithm {
	/** name, JCA name, minimum key bits, maximum key bits, key step, block bits, default key bits */
	private static final Object[][] CIPHERS = {
		{ "aes", "AES", 128, 256, 64, 128, 256 },
		{ "3des", "DESede", 192, 192, 0, 64, 192 },
		{ "tripledes", "DESede", 192, 192, 0, 64, 192 },
		{ "des", "DES", 64, 64, 0, 64, 64 },
		{ "blowfish", "Blowfish", 32, 448, 8, 64, 128 },
		{ "rc2", "RC2", 40, 1024, 8, 64, 128 },
		{ "cast5", "CAST5", 40, 128, 8, 64, 128 },
		{ "cast128", "CAST5", 40, 128, 8, 64, 128 },
		{ "twofish", "Twofish", 128, 256, 64, 128, 256 },
		{ "idea", "IDEA", 128, 128, 0, 64, 128 } };

	public CipherAlgorithm2(String name, String provider) throws ProviderException {
		super((String) find(name)[1], provider,
			new KeySizeRange[] { new KeySizeRange((Integer) find(name)[2], (Integer) find(name)[3], (Integer) find(name)[4]) },
			(Integer) find(name)[5], (Integer) find(name)[6]);
	}

	private static Object[] find(String name) throws ProviderException {
		for (Object[] cipher : CIPHERS) {
			if (cipher[0].equals(name.toLowerCase())) {
				return cipher;
			}
		}
		throw new ProviderException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
	}
}
