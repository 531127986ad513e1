package WelveVex;

import java.sql.Types;

/**
 * A named value, such as a statement parameter: its name, its java.sql.Types code, its direction
 * (1 in, 2 in and out, 0 unknown) and its value.
 */
public class Parameter
{
	protected String name;
	protected int type;
	protected int direction;
	protected Object value;
	protected String dateFormat;

	public Parameter(String name, Object value)
	{
		this(name, typeOf(value), value);
	}

	public Parameter(String name, int type, Object value)
	{
		this(name, type, 1, value);
	}

	public Parameter(String name, int type, int direction, Object value)
	{
		this.name = name;
		this.type = type;
		this.direction = direction;
		this.value = value;
	}

	/**
	 * The java.sql.Types code of a value, VARCHAR when it is null or of no other known type.
	 */
	static int typeOf(Object value)
	{
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
			return Types.INTEGER;
		if (value instanceof Long)
			return Types.BIGINT;
		if (value instanceof Double || value instanceof Float)
			return Types.DOUBLE;
		if (value instanceof java.math.BigDecimal)
			return Types.DECIMAL;
		if (value instanceof Boolean)
			return Types.BOOLEAN;
		if (value instanceof DateTimeValue || value instanceof java.util.Date)
			return Types.TIMESTAMP;
		if (value instanceof byte[])
			return Types.VARBINARY;
		return Types.VARCHAR;
	}

	public String getName()
	{
		return name;
	}

	public String getParameterName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * The java.sql.Types code of the value.
	 */
	public int getDataType()
	{
		return type;
	}

	public int getLength()
	{
		return type;
	}

	public void setLength(int type)
	{
		this.type = type;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDecimals(int direction)
	{
		this.direction = direction;
	}

	/**
	 * The direction: 1 in, 2 in and out, 0 unknown.
	 */
	public int getDecimals()
	{
		return direction;
	}

	public void setDateFormat(String dateFormat)
	{
		this.dateFormat = dateFormat;
	}

	/**
	 * The value as text: a date in the date format set, if any, bytes in hexadecimal, and null
	 * when there is no value.
	 */
	public String formatDefault()
	{
		if (value == null)
			return null;
		if (value instanceof DateTimeValue && dateFormat != null)
			return ((DateTimeValue) value).format(dateFormat);
		if (value instanceof byte[]) {
			StringBuilder sb = new StringBuilder();
			for (byte b : (byte[]) value)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		}
		return value.toString();
	}

	public String getStringValue()
	{
		return formatDefault();
	}

	@Override
	public String toString()
	{
		return name + "=" + formatDefault();
	}
}
