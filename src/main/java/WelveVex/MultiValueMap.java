package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Map where each key can have multiple values.
 *
 * <p>Keys are case-insensitive and stored in lowercase internally.</p>
 *
 */
public class MultiValueMap
{

	/** Vector of keys in insertion order. */
	private Vector keyOrder = new Vector();

	/** Hashtable storing key to Vector of values mapping. */
	private Hashtable entries = new Hashtable();



	/**
	 * Initializes a new instance of MultiValueMap.
	 */
	public MultiValueMap()
	{

	}

	/**
	 * Removes all keys and values from the collection.
	 */
	public void clearAll()
	{
		this.entries.clear();
		// Clears the entries and the key order together so getKeys never lists a key that has no
		// values.
		this.keyOrder.setSize(0);
	}

	/**
	 * Adds a value to a key. If the key exists, the value is appended.
	 * If not, the key is added with this value.
	 *
	 * @param key Case-insensitive key
	 * @param value The value to add
	 */
	public void addValue(String key, String value)
	{
		// Lowercasing happens before the lookup, so "Host" and "host" share one list and the key
		// keeps the position of its first insert.
		key = key.toLowerCase();

		Vector values = this.getValues(key);

		if (values == null)
		{
			values = new Vector();
			this.entries.put(key, values);
			this.keyOrder.add(key);
		}
		values.add(value);
	}

	/**
	 * Gets the keys in the order they were first inserted.
	 *
	 * @return Vector of keys in insertion order
	 */
	public Vector getKeys()
	{
		// Returns the live vector, so changes made by a caller alter the map.
		return this.keyOrder;
	}

	/**
	 * Gets all values associated with a given key.
	 *
	 * @param key Case-insensitive key
	 * @return Vector of values, or null if key does not exist
	 */
	public Vector getValues(String key)
	{
		// Throws NullPointerException on a null key.
		key = key.toLowerCase();

		return (Vector)this.entries.get(key);
	}

	/**
	 * Gets the first value associated with a given key.
	 *
	 * @param key Case-insensitive key
	 * @return First value, or null if key or values do not exist
	 */
	public String getFirstValue(String key)
	{
		Vector values = this.getValues(key);

		// Returns null both for a missing key and for an empty list.
		if (values == null || values.size() == 0)
		{
			return null;
		}
		return (String)values.elementAt(0);
	}

	/**
	 * Returns all key-value pairs as a formatted string.
	 *
	 * @return String with keys and values in "key: value" format
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		// Walks the hashtable, so keys may come out in any order rather than insertion order. Each
		// value goes on its own CRLF-ended line.
		Valued2 itor = PlatformUtils.mapKeyIterator(this.entries);

		while (itor.isPresent())
		{
			String key = (String)itor.getValue();
			Vector values = this.getValues(key);
			for (int i = 0; i < values.size(); i ++)
			{
				sb.append(key + ": " + (String)values.elementAt(i) + "\r\n");
			}
		}

		return sb.toString();
	}
}
