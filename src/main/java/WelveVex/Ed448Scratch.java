package WelveVex;

/**
 * An Ed448 point used as the working value of a verification: loaded from a point, multiplied by
 * a scalar and added to.
 */
public class Ed448Scratch extends Ed448Point {
	public Ed448Scratch() {
	}
}
