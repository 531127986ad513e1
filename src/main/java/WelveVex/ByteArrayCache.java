/*
 * Stores byte arrays by string key in a synchronized Hashtable. Unknown keys return null.
 */
package WelveVex;

import java.util.Hashtable;

class ByteArrayCache
{
	private Hashtable store = new Hashtable();
	
	public void put(String key, byte[] data)
	{
		store.put(key, data);
	}
	
	public byte[] get(String key)
	{
		byte[] data = null;
		
		if(store.containsKey(key))
			data = (byte[])store.get(key);
			
		return data;
	}
}
