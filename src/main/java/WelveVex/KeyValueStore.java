/*
 * String store contract: names returns a string array, get reads a value by key, put stores one.
 */
package WelveVex;

public interface KeyValueStore
{
	String[] names();

	String get(String key);

	void put(String key, String value);
}
