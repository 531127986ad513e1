package WelveVex;

/**
 * A modulus of the form 2^(32 * (limbCount - 1) + topBitShift) - c, with c given as wordCount
 * 32-bit words, least significant first. For the Ed448 group order: 14 limbs, 30 and the seven
 * words of c.
 */
class ModulusParams {
	public int limbCount;
	public int topBitShift;
	public int wordCount;
	public int[] words;

	public ModulusParams(int limbCount, int topBitShift, int wordCount, int[] words) {
		this.limbCount = limbCount;
		this.topBitShift = topBitShift;
		this.wordCount = wordCount;
		this.words = words;
	}
}
