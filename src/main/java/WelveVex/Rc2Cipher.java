package WelveVex;

/**
 * RC2: keys of 40 to 1024 bits in 8-bit steps (the platform's limits) and a 64-bit block, on the
 * platform's RC2 cipher; new keys are 128 bits.
 */
public class Rc2Cipher extends JcaCipherAlgorithm {
	public Rc2Cipher() {
		super("RC2", null, new KeySizeRange[] { new KeySizeRange(40, 1024, 8) }, 64, 128);
	}
}
