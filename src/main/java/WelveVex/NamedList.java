package WelveVex;

import java.util.Vector;

/**
 * A composite definition read from the COMS section: its element entries, the relation lists
 * after "+" and the masks after ",".
 */
class NamedList extends AbstractOptions
{
	private String name = "";
	private Vector items = new Vector();
	private Vector objects = new Vector();
	private Vector strings = new Vector();

	public NamedList(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The element entries; the Vector is the list itself, so callers fill it directly.
	 */
	public Vector getItems()
	{
		return items;
	}

	public void addObject(EncodedValueSet value)
	{
		objects.add(value);
	}

	public Vector getObjects()
	{
		return objects;
	}

	public void addString(String value)
	{
		strings.add(value);
	}

	public Vector getStrings()
	{
		return strings;
	}
}
