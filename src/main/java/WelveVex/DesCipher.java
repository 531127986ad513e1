package WelveVex;

/**
 * DES: 64-bit key (56 bits and 8 parity bits) and 64-bit block, on the platform's DES cipher.
 */
public class DesCipher extends JcaCipherAlgorithm {
	public DesCipher() {
		super("DES", null, new KeySizeRange[] { new KeySizeRange(64, 64, 0) }, 64, 64);
	}
}
