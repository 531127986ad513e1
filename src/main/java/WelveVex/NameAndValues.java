/*
 * Holds a name and a values array, set only by the constructor.
 */
package WelveVex;

public class NameAndValues
{
	private String name;
	private String[] values;

	public NameAndValues(String _name, String[] _values)
	{
		name = _name;
		values = _values;
	}

	public String getName()
	{
		return name;
	}

	public String[] getValues()
	{
		return values;
	}
}
