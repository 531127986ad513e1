package WelveVex;

/**
 * A named value; see Parameter.
 */
public class ColumnValue extends Parameter
{
	/**
	 * The label of the column the value is for, when it is bound to one.
	 */
	protected String columnLabel;

	public ColumnValue(String name, String columnLabel, Object value)
	{
		super(name, value);
		this.columnLabel = columnLabel;
	}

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

	/**
	 * The value as text, as getStringValue gives it.
	 */
	public String getValueText()
	{
		return getStringValue();
	}

	public String getValueString()
	{
		return getStringValue();
	}

	/**
	 * The java.sql.Types code of the value.
	 */
	public int getSqlType()
	{
		return getDataType();
	}
}
