package WelveVex;

/**
 * An object whose extra attributes are read by name: a catalog, schema or lookup with its list of
 * name/value pairs.
 *
 * The two reads stand under several names: getAttribute, getHeaderValue and resolve give the
 * value of one attribute; getAttributeNames, getHeaders and toArray give the attribute names.
 * Each name answers through the next, in a ring, so an implementation writes one name of each.
 */
public interface ColumnSource
{
    /**
     * The value of the named attribute, or null.
     */
    default String getAttribute(String name)
    {
        return getHeaderValue(name);
    }

    default String getHeaderValue(String name)
    {
        return resolve(name);
    }

    default String resolve(String name)
    {
        return getAttribute(name);
    }

    /**
     * The names of the attributes.
     */
    default String[] getAttributeNames()
    {
        return getHeaders();
    }

    default String[] getHeaders()
    {
        return toArray();
    }

    default String[] toArray()
    {
        return getAttributeNames();
    }
}
