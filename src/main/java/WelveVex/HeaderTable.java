/*
 * Holds an HPACK-style header index. reset fills slots 0 to 61 with a fixed list, slot 0 being an
 * empty placeholder, and add inserts new fields at slot 62, so the newest dynamic entry has the
 * lowest dynamic index. tableSize tracks the dynamic part as name length plus value length plus 32
 * per entry, and evictTo drops the last, oldest entries until that size fits. Lookups go through
 * get and two linear searches that return the first match.
 */
package WelveVex;

import java.util.Vector;

class HeaderTable 
{
    private Vector entries;
    /**
     * Size of the dynamic entries only; the fixed entries never count.
     */
    private int tableSize;
    
    HeaderTable()
    {
        entries=new Vector();
        tableSize=0;
        reset();
    }
    
    public void reset()
    {
        tableSize=0;
        entries.clear();
        // The placeholder keeps real entries numbered from 1; both searches start at 1 and skip
        // it.
        entries.add(new HeaderField("",""));
        entries.add(new HeaderField(":authority",""));
        entries.add(new HeaderField(":method","GET"));
        entries.add(new HeaderField(":method","POST"));
        entries.add(new HeaderField(":path","/"));
        entries.add(new HeaderField(":path","/index.html"));
        entries.add(new HeaderField(":scheme","http"));
        entries.add(new HeaderField(":scheme","https"));
        entries.add(new HeaderField(":status","200"));
        entries.add(new HeaderField(":status","204"));
        entries.add(new HeaderField(":status","206"));
        entries.add(new HeaderField(":status","304"));
        entries.add(new HeaderField(":status","400"));
        entries.add(new HeaderField(":status","404"));
        entries.add(new HeaderField(":status","500"));
        entries.add(new HeaderField("accept-charset",""));
        entries.add(new HeaderField("accept-encoding","gzip, deflate"));
        entries.add(new HeaderField("accept-language",""));
        entries.add(new HeaderField("accept-ranges",""));
        entries.add(new HeaderField("accept",""));
        entries.add(new HeaderField("access-control-allow-origin",""));
        entries.add(new HeaderField("age",""));
        entries.add(new HeaderField("allow",""));
        entries.add(new HeaderField("authorization",""));
        entries.add(new HeaderField("cache-control",""));
        entries.add(new HeaderField("content-disposition",""));
        entries.add(new HeaderField("content-encoding",""));
        entries.add(new HeaderField("content-language",""));
        entries.add(new HeaderField("content-length",""));
        entries.add(new HeaderField("content-location",""));
        entries.add(new HeaderField("content-range",""));
        entries.add(new HeaderField("content-type",""));
        entries.add(new HeaderField("cookie",""));
        entries.add(new HeaderField("date",""));
        entries.add(new HeaderField("etag",""));
        entries.add(new HeaderField("expect",""));
        entries.add(new HeaderField("expires",""));
        entries.add(new HeaderField("from",""));
        entries.add(new HeaderField("host",""));
        entries.add(new HeaderField("if-match",""));
        entries.add(new HeaderField("if-modified-since",""));
        entries.add(new HeaderField("if-none-match",""));
        entries.add(new HeaderField("if-range",""));
        entries.add(new HeaderField("if-unmodified-since",""));
        entries.add(new HeaderField("last-modified",""));
        entries.add(new HeaderField("link",""));
        entries.add(new HeaderField("location",""));
        entries.add(new HeaderField("max-forwards",""));
        entries.add(new HeaderField("proxy-authenticate",""));
        entries.add(new HeaderField("proxy-authorization",""));
        entries.add(new HeaderField("range",""));
        entries.add(new HeaderField("referer",""));
        entries.add(new HeaderField("refresh",""));
        entries.add(new HeaderField("retry-after",""));
        entries.add(new HeaderField("server",""));
        entries.add(new HeaderField("set-cookie",""));
        entries.add(new HeaderField("strict-transport-security",""));
        entries.add(new HeaderField("transfer-encoding",""));
        entries.add(new HeaderField("user-agent",""));
        entries.add(new HeaderField("vary",""));
        entries.add(new HeaderField("via",""));
        entries.add(new HeaderField("www-authenticate",""));
    }
    
    public HeaderField get(int index)
    {
        return(HeaderField)entries.get(index);
    }
    
    public void evictTo(int targetsize)
    {
        while(tableSize>targetsize){
            // The last element is the oldest dynamic entry, because add always inserts at 62.
            // Example: entries of size 40 (older) and 36 with target 50 drop the 40, leaving 36.
            int size=entries.size()-1;
            HeaderField entry=(HeaderField)entries.get(size);
            entries.remove(entry);
            tableSize-=entry.getName().length()+entry.getValue().length()+32;
        }
    }
    
    public void add(String name,String value)
    {
        // Example: add("x-id", "7") adds 4 + 1 + 32 = 37 to tableSize.
        entries.add(62,new HeaderField(name,value));
        tableSize+=name.length()+value.length()+32;
    }
    
    /**
     * Returns the first slot whose name and value both match, so fixed entries come before
     * identical dynamic ones; -1 when none matches.
     */
    public int indexOf(HeaderField headerField)
    {
        for(int i=1;i<entries.size();i++)
            if(((HeaderField)entries.get(i)).getName().equals(headerField.getName()) && ((HeaderField)entries.get(i)).getValue().equals(headerField.getValue()))
                return i;
        return -1;
    }
    
    /**
     * Matches on name alone and returns the lowest matching slot, or -1.
     */
    public int indexOfName(String name)
    {
        int index=-1;
        for(int i=1;i<entries.size();i++){
            if(((HeaderField)entries.get(i)).getName().equals(name))
                return i;
        }
        return index;
    }
}
