package WelveVex;

class DecoderState
{
	public EntropyModel model = new EntropyModel();

	/**
	 * Holds sixteen length counters next to the entropy model.
	 */
	public int[] lengths = new int[16];
}
