package WelveVex;

/**
 * A named value; see Parameter.
 */
public class ColumnValue extends Parameter
{
	public ColumnValue(String name, Object value)
	{
		super(name, value);
	}

	public ColumnValue(String name, int type, Object value)
	{
		super(name, type, value);
	}

	public ColumnValue(String name, int type, int direction, Object value)
	{
		super(name, type, direction, value);
	}
}
