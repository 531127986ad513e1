/*
 * Implements the GETUTCDATE SQL function, which returns a TIMESTAMP and takes zero or one
 * argument. With no argument it delegates to SysUtcDateTimeFunction; otherwise a string or
 * DateTimeValue is converted to UTC.
 */
package WelveVex;

import java.sql.Types;

public class GetUtcDateFunction2 extends BaseFunction
{
	public GetUtcDateFunction2()
	{
		super("GETUTCDATE", Types.TIMESTAMP, 0, 1);
	}
	
	public Object invoke(FunctionCallContext accessor, Object[] argValues) throws Exception
	{
		checkArgumentCount(argValues);
		if (argValues == null || argValues.length <= 0) return new SysUtcDateTimeFunction().invoke(accessor, argValues); 
		Object argValue = argValues[0];
		DateTimeValue dateTime = null;
		if (argValue instanceof String)
		{
			String s = (String) argValue;
			try
			{
				// A string that fails to parse, or an argument of any other type, makes the result
				// null.
				dateTime = DateTimeValue.parse(s);
			}
			catch (Exception ex)
			{
			}
		}
		else if (argValue instanceof DateTimeValue)
		{
			dateTime = (DateTimeValue) argValue;
		}
		return (dateTime != null) ? dateTime.toUtc() : null;
	}
}
