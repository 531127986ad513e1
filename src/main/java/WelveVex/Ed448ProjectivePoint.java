package WelveVex;

/**
 * Projective coordinates X, Y, Z of an Ed448 point, each as sixteen 28-bit limbs, least
 * significant first.
 */
class Ed448ProjectivePoint {
	public int[] x = new int[16];
	public int[] y = new int[16];
	public int[] z = new int[16];
}
