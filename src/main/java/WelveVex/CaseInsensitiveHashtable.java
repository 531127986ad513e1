/*
 * Hashtable whose String keys are lowercased when stored and on getIgnoreCase lookups; every put
 * goes through putIgnoreCase, so non-String keys or values fail the cast.
 */
package WelveVex;

import java.util.Hashtable;

class CaseInsensitiveHashtable extends Hashtable
{
	public String putIgnoreCase(String key, String val)
	{
		return (String)super.put(key.toLowerCase(), val);
	}
	
	public String getIgnoreCase(String key)
	{
		return (String)super.get(key.toLowerCase());
	}
	
	public Object put(Object key, Object val)
	{
		return putIgnoreCase((String)key, (String)val);
	}

}
