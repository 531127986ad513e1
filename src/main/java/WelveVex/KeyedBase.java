/*
 * Keeps one ConcurrencyLock per normalized name, shared by all instances. cachedEntry normalizes
 * the name, then, holding the static table's monitor, returns the stored entry or creates and
 * stores a new one.
 */
package WelveVex;

import java.util.Hashtable;

class KeyedBase
{
	// Static Variables
	private static Hashtable<String, ConcurrencyLock> cache = new Hashtable<String, ConcurrencyLock>();
	
	// Instance Variables
	protected String name;
	protected ErrorSink source;
	
	public KeyedBase(String name, ErrorSink source)
	{
		this.name = name;
		this.source = source;
	}
	
	protected ConcurrencyLock cachedEntry()
	{
		String key = StringUtils2.normalize(name, true);
		ConcurrencyLock entry = null;
		synchronized (cache) {
			if (cache.containsKey(key)) {
				entry = cache.get(key);
			} else {
				entry = new ConcurrencyLock(0, key);
				cache.put(key, entry);
			}
		}
		return entry;
	}

}
