/*
 * Keeps one store per name in a static registry, and each store holds its string properties in its
 * own map.
 */
package WelveVex;

import java.util.HashMap;

class PropertyStore
    implements PropertyStore2
{

    private static final Object LOCK = new Object();

    private static final HashMap<String, PropertyStore> INSTANCES = new HashMap<>();

    private HashMap<String, String> properties = new HashMap<>();

    /**
     * The same name always returns the same instance, and entries are never removed. The check and
     * insert run under LOCK, so two threads cannot create two stores for one name.
     */
    public static PropertyStore getInstance(String name)
    {
        synchronized(LOCK)
        {
            if(INSTANCES.containsKey(name))
                return INSTANCES.get(name);
            PropertyStore instance = new PropertyStore();
            INSTANCES.put(name, instance);
            return instance;
        }
    }

    /**
     * Reports true for any name, even one never set. Check getProperty for null to tell whether a
     * value exists.
     */
    @Override
    public boolean hasProperty(String name)
        throws Exception
    {
        return true;
    }

    @Override
    public String getProperty(String name)
        throws Exception
    {
        if(properties.containsKey(name))
            return properties.get(name);
        else
            return null;
    }

    @Override
    public void setIntProperty(String name, int value)
        throws Exception
    {

    }

    @Override
    public void setProperty(String name, String value)
        throws Exception
    {
        properties.put(name, value);
    }

    @Override
    public void removeProperty(String name)
        throws Exception
    {

    }
}
