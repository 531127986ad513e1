package WelveVex;

import java.util.Vector;

/**
 * An item of a connection whose attribute values are computed when they are read rather than
 * stored. Subclasses name the item (itemName) and supply the hooks; the readers and writers of
 * Metadata are routed to them.
 */
abstract class DynamicTempItem extends Metadata
{
    /**
     * The name the item is reached under.
     */
    protected String itemName = "";

    /**
     * A copy of this item that shows only the attributes matching pattern.
     */
    public abstract Appender derive(String pattern, boolean liveObject);

    /**
     * The computed value of the attribute name; null when the item has no such attribute.
     */
    public abstract String getProperty(String name, boolean decode)
        throws DatabaseException;

    /**
     * Sets the attribute name to value.
     */
    @Override
    public abstract void setAttribute(String name, String value)
        throws DatabaseException;

    /**
     * The names of the attributes matching pattern.
     */
    @Override
    public abstract Vector getNames(String pattern, boolean wildcardAttributes);

    @Override
    public String getName()
    {
        return itemName;
    }

    @Override
    public void setName(String name)
    {
        itemName = name == null ? "" : name;
    }

    /**
     * Readers that may not throw pass a failure of the hook on unchecked.
     */
    @Override
    public String getValue(String name)
    {
        try
        {
            return getProperty(name, false);
        }
        catch (DatabaseException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    @Override
    public String getValue(String name, boolean decode) throws DatabaseException
    {
        try
        {
            return getProperty(name, decode);
        }
        catch (FunctionException ex)
        {
            throw ex;
        }
        catch (DatabaseException ex)
        {
            throw new DatabaseException(ex.getSqlState(), ex.getMessage(), ex);
        }
    }

    @Override
    public Vector getValues(String pattern, boolean decode)
    {
        Vector result = new Vector();
        Vector names = getNames(pattern, false);
        for (int i = 0; i < names.size(); i++)
            result.add(getValue((String) names.elementAt(i)));
        return result;
    }

    @Override
    public int getCount(String name)
    {
        return getValue(name) == null ? 0 : 1;
    }

    @Override
    public void setValue(String name, String value)
    {
        try
        {
            setAttribute(name, value);
        }
        catch (DatabaseException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }
}
