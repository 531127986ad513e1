/*
 * Builds a BasePair from two objects, passing 0 as the third argument.
 */
package WelveVex;

public class PairValue extends BasePair {
	public PairValue(Object o1, Object o2) {
		super(o1, o2, 0);
	}
}
