package WelveVex;

/**
 * Defines a key/value pair.
 */
public class KeyValuePair4
{
	/**
	 *
	 * The name part of the name/value pair.
	 *
	 */
	public String key;
	/**
	 *
	 * The value part of the name/value pair.
	 *
	 */
	public String value;
}
