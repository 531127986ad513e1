package WelveVex;

class DecoderState
{
	public Ed448ProjectivePoint model = new Ed448ProjectivePoint();

	/**
	 * Z again, as sixteen limbs next to the point (see CurveMath.convert).
	 */
	public int[] lengths = new int[16];
}
