package WelveVex;

class DecoderState
{
	public Ed448ProjectivePoint model = new Ed448ProjectivePoint();

	/**
	 * Holds sixteen length counters next to the entropy model.
	 */
	public int[] lengths = new int[16];
}
