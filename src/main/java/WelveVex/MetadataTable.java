package WelveVex;

import java.util.HashMap;
import java.util.Vector;

/**
 * A row of metadata values, addressed either by key or by index.
 */
public interface MetadataTable
{
    String getValue(String key);

    void setValue(String key, String value)
        throws FunctionException;

    String getRaw(String key)
        throws FunctionException;

    String getValueAt(String key, int index)
        throws FunctionException;

    int getIndex(String key)
        throws FunctionException;

    String[] getNames();

    String[] getChildren(String query);

    void setRaw(String key, String value)
        throws FunctionException;

    void setValueAt(String key, String value, int index)
        throws FunctionException;

    void setNameAt(int index, String name)
        throws FunctionException;

    /**
     * isHexEncode is an int flag, not a boolean. The same convention is used by getValueIndex.
     */
    void setValueAtIndex(int index, String name, int isHexEncode)
        throws FunctionException;

    void remove(String key)
        throws FunctionException;

    void copyFrom(MetadataTable metadata)
        throws FunctionException;

    /**
     * The flag is named isMultiValued in the setter, but it is read back through isFlag.
     */
    void setFlag(boolean isMultiValued);

    boolean isFlag();

    HashMap getMap()
        throws FunctionException;

    void setMap(HashMap map)
        throws FunctionException;

    Vector getVector()
        throws FunctionException;

    void setVector(Vector values)
        throws FunctionException;

    int getCount(String key)
        throws FunctionException;

    void addValue(String key, String value)
        throws FunctionException;

    void setValues(String key, Vector values)
        throws FunctionException;

    String getNameAt(int i)
        throws FunctionException;

    String getValueIndex(int index, int isHexEncode)
        throws FunctionException;

    int getIndexAt(int i)
        throws FunctionException;
}
