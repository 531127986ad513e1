/*
 * Holds a default size of 4; initialize does nothing with its options.
 */
package WelveVex;

class ProtocolDefaults
{
	public static int DEFAULT_SIZE = 4;

	public static void initialize(ExpectOptions expectOptions)
	{
	}
}
