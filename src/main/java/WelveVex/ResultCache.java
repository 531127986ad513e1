/*
 * Maps encoded byte keys to CachedToken entries, with every access under one lock object. put
 * stores a token under its encoded key and runs evict once more than 200 entries are counted. get
 * clears an entry it finds invalid and returns null for it. Entries are cleared by putting null
 * under their key.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

public class ResultCache {
	private Hashtable entries = new Hashtable();
	
    private Object lock = new Object();  
    private int maxSize = 200;
    
	public void put(CachedToken token) {
    	synchronized(lock) {
    		CoreUtils.mapPut(entries, token.encodeKey(), token);

    		// The size is checked after the insert, so the 201st distinct key triggers eviction.
    		if(CoreUtils.mapSize(entries) > maxSize) {
    			evict();
    		}
    	}
	}
    
    public CachedToken get(byte[] key) {
    	synchronized(lock) {
    		String strKey = CachedToken.encodeBytes(key);    	
    		CachedToken ret = (CachedToken)CoreUtils.mapGet(entries, strKey);

    		// drop entries that are no longer valid
    		if(ret != null && !ret.isValid()) {
        		// The invalid token is cleared on lookup, so later gets miss without checking it
        		// again.
        		CoreUtils.mapPut(entries, strKey, null);
    			ret = null;
    		}
    			
    		
    		return ret;
    	}
    }
   
	// removes all invalid entries and the entry picked by isOlderThan
	private void evict() {
		CachedToken bestCandidate = null;

        Valued2 keys = CoreUtils.mapKeyIterator(entries);
        Vector trash = new Vector();

        while(keys.isPresent()) {
        	String key = (String)keys.getValue();
        	CachedToken to = (CachedToken)CoreUtils.mapGet(entries, key);
        	// Keys whose value was set to null are skipped.
        	if(to == null)
        		continue;
        	
        	if(!to.isValid()) {
        		trash.add(key);
        	}
        	
        	if(to.isOlderThan(bestCandidate))
        		bestCandidate = to;
        }

        // The single picked entry goes first, and then every key gathered in trash.
        if(bestCandidate != null)
        	CoreUtils.mapPut(entries, bestCandidate.encodeKey(), null);
        
        for(int i = 0;i < trash.size(); i++)
        {
        	CoreUtils.mapPut(entries, (String)trash.get(i), null);
        }
	}
}
