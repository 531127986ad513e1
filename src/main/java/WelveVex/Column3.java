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

	/**
	 * The names of the values that match the pattern, in their order, ignoring case; '*' in the
	 * pattern stands for any text, as in "profile:*".
	 */
	default String[] findNames(String pattern)
	{
		String[] names = getNames();
		if (names == null || pattern == null || pattern.equals("*"))
			return names;
		String regex = "\\Q" + pattern.toLowerCase().replace("*", "\\E.*\\Q") + "\\E";
		Vector found = new Vector();
		for (int i = 0; i < names.length; i++)
		{
			if (names[i] != null && names[i].toLowerCase().matches(regex))
				found.add(names[i]);
		}
		return (String[])found.toArray(new String[found.size()]);
	}

	/**
	 * Removes the values whose names match the pattern, as findNames matches them.
	 */
	default void clearItems(String pattern)
		throws DatabaseException
	{
		String[] names = findNames(pattern);
		for (int i = 0; names != null && i < names.length; i++)
			remove(names[i]);
	}

	/**
	 * All the values of a name, in their order; "attr#" and "attr" both read the values of attr.
	 */
	default String[] readStringArray(String name)
		throws DatabaseException
	{
		String[] values = new String[getCount(name)];
		for (int i = 0; i < values.length; i++)
			values[i] = getValueAt(name, i + 1);
		return values;
	}
}
