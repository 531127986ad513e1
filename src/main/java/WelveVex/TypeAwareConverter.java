/*
 * Converts a string toward a target SQL type using two converters taken from the session, with a
 * flag set from the UseRSBTime option. Targets other than VARCHAR go straight to the first
 * converter. For a VARCHAR target, binary and varchar columns return the string unchanged; any
 * other column type is parsed by the first converter and formatted back by the second.
 */
package WelveVex;

import java.sql.Types;

class TypeAwareConverter extends RoutineBase
{
	public static TypeAwareConverter create(SessionContext conn,
		ColumnInfo2 colInfo) throws DatabaseException
	{
		if (conn == null)
		{
			throw new IllegalArgumentException("Parameter conn is null");
		}
		ValueConverter2 left = rightOf(conn);
		ValueConverter2 right = leftOf(conn);
		TypeAwareConverter converter = new TypeAwareConverter();
		converter.setFlag(conn.getBooleanOption(ConnectorProperty.UseRSBTime, false));
		converter.setContext(colInfo, left, right);
		return converter;
	}

	@Override
	public Object execute(String value,
		int type,
		int precision) throws DatabaseException
	{
		if (type == Types.VARCHAR)
		{
			// String target: convert through the column's own type.
			int expectedType = source.getColumnType();
			
			switch (expectedType)
			{
				case Types.BINARY:
				case Types.VARBINARY:
					return value;
				case Types.VARCHAR:
					return value;
				default:
					int columnPrecision = precision;
					// A precision of -1 means that the column's own precision is used.
					if (precision == -1)
					{
						columnPrecision = source.getPrecision();
					}
					Object interval = first.execute(value, expectedType, columnPrecision);
					return second.formatValue(interval);
			}
		}
		else
		{
			return first.execute(value, type, precision);
		}
	}
}
