/*
 * Sets every entry of the given probability array to the same starting value, 1024, in place.
 */
package WelveVex;

import java.util.Arrays;

public abstract class LzmaUtil
{
	/****************************************************************************
	 * PROBABILITIES
	 ***************************************************************************/

	public static final void fillProbabilities(short[] probs) {
		Arrays.fill(probs, (short) 1024);
	}

}
