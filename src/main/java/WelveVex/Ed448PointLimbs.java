package WelveVex;

class Ed448PointLimbs
{
	public Ed448ProjectivePoint point = new Ed448ProjectivePoint();

	/**
	 * Z again, as sixteen limbs next to the point (see CurveMath.convert).
	 */
	public int[] zLimbs = new int[16];
}
