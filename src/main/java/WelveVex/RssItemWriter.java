package WelveVex;

import java.util.Vector;

/**
 * RssItemWriter writes the records as RSS feed items. Values named with the
 * "rss:" prefix are written without it; names starting with one of the
 * prefixes are left to writeExtra of a subclass.
 */
class RssItemWriter 
    extends XmlResultWriter
{
    /**
     * Name prefixes of the values that are not written as plain item elements.
     */
    protected Vector<String> prefixes = new Vector<String>();
    
    /**
     * The RSS element tag name each record is written in.
     */
    @Override
    protected String getItemTag()
    {
        return "item";
    }
    
    @Override
    protected String getItemName()
    {
        return "rss";
    }
    
    /**
     * A value is excluded when its name starts with one of the prefixes.
     */
    @Override
    protected boolean isExcluded(String name)
    {
        for (int i = 0; i < prefixes.size(); i++) 
        {
            if (name.startsWith(prefixes.get(i))) 
            {
                return true;
            }
        }
        return false;
    }
}
