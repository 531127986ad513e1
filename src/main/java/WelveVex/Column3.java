package WelveVex;

import java.util.HashMap;
import java.util.Vector;

/**
 * An item of named values, as scripts and operations read and write them. An item can also be
 * flagged to hold a row: its values are then a vector, found by position or through the map of
 * names to positions.
 */
public interface Column3
{
	String getRaw(String name);

	void setRaw(String name, String value);

	/**
	 * The names of the values, in their order.
	 */
	String[] getNames();

	/**
	 * The value at that position, as text, or null when there is none.
	 */
	String getNameAt(int index);

	Vector getVector();

	void setVector(Vector values);

	void setMap(HashMap map);

	boolean isFlag();

	void setFlag(boolean flag);

	default String[] getColumnNames()
	{
		return getNames();
	}

	default String getValue(String name)
	{
		return getRaw(name);
	}

	default String getProperty(String name)
	{
		return getRaw(name);
	}
}
