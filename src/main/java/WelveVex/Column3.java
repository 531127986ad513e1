package WelveVex;

import java.util.HashMap;
import java.util.Vector;

/**
 * An item of named values, as scripts and operations read and write them: a MetadataTable whose
 * plain reads and writes do not fail. An item can also be flagged to hold a row: its values are
 * then a vector, found by position or through the map of names to positions.
 */
public interface Column3 extends MetadataTable
{
	@Override
	String getRaw(String name);

	@Override
	void setRaw(String name, String value);

	/**
	 * The names of the values, in their order.
	 */
	@Override
	String[] getNames();

	/**
	 * The value at that position, as text, or null when there is none.
	 */
	@Override
	String getNameAt(int index);

	@Override
	Vector getVector();

	@Override
	void setVector(Vector values);

	@Override
	void setMap(HashMap map);

	@Override
	boolean isFlag();

	@Override
	void setFlag(boolean flag);

	default String[] getColumnNames()
	{
		return getNames();
	}

	default String getProperty(String name)
	{
		return getRaw(name);
	}
}
