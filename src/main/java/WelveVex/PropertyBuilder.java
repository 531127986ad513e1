/*
 * Collects key/value pairs in a map, and build() creates a Column3 through RowFactory and stores
 * each non-null value on it as text with setRaw. The map is then cleared, so the builder can be
 * reused.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * This class provides a builder-style API for using <code>ColumnFactory</code>.
 */
class PropertyBuilder
{
    private final HashMap<String, Object> m = new HashMap<String, Object>();

    protected PropertyBuilder()
    {
    }

    public PropertyBuilder with(String key, Object value)
        throws Exception
    {
        m.put(key, value); return this;
    }

    public Column3 build()
        throws Exception
    {
        Enumeration e = StringUtils2.keys(this.m);
        Column3 c = RowFactory.create();

        while(e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            Object val = m.get(key);

            // Null values are skipped. Non-string values are stored as their toString text, so an
            // Integer 5 becomes "5".
            if((val != null) && (val instanceof String))
                c.setRaw(key, (String)val);
            else if(val != null)
                c.setRaw(key, val.toString());
        }

        // Clearing after the build keeps a reused builder from carrying entries into the next
        // column.
        m.clear(); return c;
    }
}
