package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An ordered collection that keeps only the first value added for each key.  Keys are compared case
 * insensitively.  Items cannot be removed once added.
 *
 * @param <T>
 */
public class CaseInsensitiveKeyedList<T>
{
	private static final Object PRESENT = new Object();

	// This will contain the keys
	private Map<String, Object> keys = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	// This will contain the set of typed objects
	private List<T> values = new ArrayList<T>();

	/**
	 * Add a value associated with the nominated key name only if the key doesn't already exist.
	 * @param key
	 * @param value
	 */
	public void addIfAbsent(String key, T value)
	{
		// Later values for an existing key are ignored, so the first one wins.
		if (keys.containsKey(key) == false)
		{
			keys.put(key, PRESENT);
			values.add(value);
		}
	}

	/**
	 * Return all values in the collection
	 * @return the values in insertion order
	 */
	public List<T> getValues()
	{
		// The live list is returned, so changes by the caller affect this collection.
		return values;	
	}
}
