/*
 * Holds two int values, both fixed by the constructor.
 */
package WelveVex;

class IntPair
{
	private int first = 0;
	private int second = 0;

	IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}
}
