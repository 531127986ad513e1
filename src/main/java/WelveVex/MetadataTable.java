/*
 * Declares a keyed store of string values that serves as a metadata row. Values are reached by
 * key, by position and by index, moved in bulk through a map or a vector, and can hold several
 * values per key through addValue, setValues and getCount, with setFlag taking a flag named
 * isMultiValued. Most operations report failures through DatabaseException; getValue, getNames,
 * getChildren, setFlag and isFlag declare none.
 */
package WelveVex;

import java.util.HashMap;
import java.util.Vector;

public interface MetadataTable
{
    String getValue(String key);

    void setValue(String key, String value)
        throws DatabaseException;

    String getRaw(String key)
        throws DatabaseException;

    String getValueAt(String key, int index)
        throws DatabaseException;

    int getIndex(String key)
        throws DatabaseException;

    String[] getNames();

    String[] getChildren(String query);

    void setRaw(String key, String value)
        throws DatabaseException;

    void setValueAt(String key, String value, int index)
        throws DatabaseException;

    void setNameAt(int index, String name)
        throws DatabaseException;

    /**
     * isHexEncode is an int rather than a boolean, here and in getValueIndex.
     */
    void setValueAtIndex(int index, String name, int isHexEncode)
        throws DatabaseException;

    void remove(String key)
        throws DatabaseException;

    void copyFrom(MetadataTable metadata)
        throws DatabaseException;

    void setFlag(boolean isMultiValued);

    boolean isFlag();

    HashMap getMap()
        throws DatabaseException;

    void setMap(HashMap map)
        throws DatabaseException;

    Vector getVector()
        throws DatabaseException;

    void setVector(Vector values)
        throws DatabaseException;

    int getCount(String key)
        throws DatabaseException;

    void addValue(String key, String value)
        throws DatabaseException;

    void setValues(String key, Vector values)
        throws DatabaseException;

    String getNameAt(int i)
        throws DatabaseException;

    String getValueIndex(int index, int isHexEncode)
        throws DatabaseException;

    int getIndexAt(int i)
        throws DatabaseException;
}
